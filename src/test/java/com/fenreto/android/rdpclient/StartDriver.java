package com.fenreto.android.rdpclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command: launches MainActivity as the launcher does, under Robolectric, and plays the
 * step file named by -Dsteps (one step a line, # starts a comment):
 *   tap ID|TEXT          click a view found by its id name, its text or its hint
 *   type ID|TEXT WORDS   put WORDS into a text field
 *   select ID TEXT       pick the item shown as TEXT in a spinner (or other adapter view)
 *   menu ID|TITLE        pick an options-menu or action-bar item
 *   dialog ID|TEXT       click a button of the dialog on top (positive, negative, neutral or its text)
 *   back                 press back
 *   wait [MS]            let the main looper and background work run
 * After each step it prints what the screen shows and saves a PNG of the window into -Dshots
 * (default target/screens). With -Dphone the host declares telephony, as a phone's does (the
 * Simple Connect settings show only on a phone). Not a test: run it with -Dtest=StartDriver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int shot;

    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots", "target/screens"));
        shots.mkdirs();
        if (Boolean.getBoolean("phone")) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        activities.push(Robolectric.buildActivity(MainActivity.class, launcher).setup());
        settle(0);
        show("start", shots);
        String steps = System.getProperty("steps");
        if (steps == null) {
            return;
        }
        for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(line);
            show(line, shots);
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    private void step(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        switch (words[0]) {
            case "tap":
                click(find(root, arg));
                break;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                ((EditText) find(root, parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "select": {
                String[] parts = arg.split("\\s+", 2);
                AdapterView<?> choices = (AdapterView<?>) find(root, parts[0]);
                for (int i = 0; i < choices.getCount(); i++) {
                    if (String.valueOf(choices.getItemAtPosition(i)).equals(parts.length > 1 ? parts[1] : "")) {
                        choices.setSelection(i);
                    }
                }
                break;
            }
            case "menu":
                pickMenuItem(arg);
                break;
            case "dialog":
                if (dialog == null) {
                    throw new IllegalStateException("no dialog is showing");
                }
                View button = null;
                if (dialog instanceof AlertDialog) {
                    int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                            : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                            : arg.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
                    button = which != 0 ? ((AlertDialog) dialog).getButton(which) : null;
                }
                click(button != null ? button : find(root, arg));
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                settle(arg.isEmpty() ? 500 : Long.parseLong(arg));
                return;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        settle(0);
    }

    /** Runs the main looper, lets background work finish, and follows started and finished activities. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(millis > 0 ? 50 : 0);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        } while (System.currentTimeMillis() < end);
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    if (!activities.isEmpty() && !top().isFinishing()) {
                        activities.peek().pause().stop();
                    }
                    activities.push(Robolectric.buildActivity(type, started).setup());
                } catch (ClassNotFoundException e) {
                    System.out.println("(started " + started + ", not an activity of this app)");
                }
                changed = true;
            }
            Activity top = top();
            if (top != null && top.isFinishing()) {
                ActivityController<? extends Activity> finished = activities.pop();
                int resultCode = shadowOf(finished.get()).getResultCode();
                Intent data = shadowOf(finished.get()).getResultIntent();
                finished.pause().stop().destroy();
                if (top() != null) {
                    shadowOf(top()).receiveResult(finished.getIntent(), resultCode, data);
                    activities.peek().restart().start().resume();
                }
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void pickMenuItem(String name) {
        Activity activity = top();
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            throw new IllegalStateException("no options menu");
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (name.equals(idName(item.getItemId())) || (item.getTitle() != null && name.equals(item.getTitle().toString()))) {
                activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + name);
    }

    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private static View find(View root, String name) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (name.equals(idName(v.getId()))) {
                return v;
            }
        }
        for (View v : all) {
            if (v instanceof TextView && (name.equals(((TextView) v).getText().toString())
                    || (((TextView) v).getHint() != null && name.equals(((TextView) v).getHint().toString())))) {
                return v;
            }
        }
        throw new IllegalArgumentException("no visible view " + name);
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(int id) {
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void show(String step, File shots) throws Exception {
        Activity activity = top();
        System.out.println("== " + step + " -> " + (activity == null ? "no activity" : activity.getClass().getSimpleName()));
        if (activity == null) {
            return;
        }
        if (activity.getActionBar() != null && activity.getActionBar().isShowing() && activity.getActionBar().getTitle() != null) {
            System.out.println("  action bar: " + activity.getActionBar().getTitle());
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, 1);
        Bitmap image = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawSession(activity, canvas);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog:");
                View window = dialog.getWindow().getDecorView();
                print(window, 2);
                canvas.save();
                canvas.translate(Math.max(0, (image.getWidth() - window.getWidth()) / 2), Math.max(0, (image.getHeight() - window.getHeight()) / 2));
                window.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File(shots, String.format("%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (window saved as " + file + ")");
    }

    /** The session view is a SurfaceView, which the window does not draw: its frame is the renderer's bitmap. */
    private static void drawSession(Activity activity, Canvas canvas) throws ReflectiveOperationException {
        View frame = activity.findViewById(R.id.main_view_frame);
        if (!(activity instanceof SessionActivity) || frame == null || ((SessionActivity) activity).connection == null) {
            return;
        }
        Object renderer = ((SessionActivity) activity).connection.viewport;
        java.lang.reflect.Field field = renderer.getClass().getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap remote = (Bitmap) field.get(renderer);
        if (remote != null) {
            int[] at = new int[2];
            frame.getLocationInWindow(at);
            int height = remote.getHeight() * frame.getWidth() / remote.getWidth();
            canvas.drawBitmap(remote, null, new android.graphics.Rect(at[0], at[1], at[0] + frame.getWidth(), at[1] + height), null);
        }
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        String id = idName(view.getId());
        if (id != null || view instanceof TextView || view instanceof WebView) {
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName());
            if (id != null) {
                line.append(" #").append(id);
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line.append(" \"").append(text.getText()).append('"');
                if (text.getText().length() == 0 && text.getHint() != null) {
                    line.append(" (hint \"").append(text.getHint()).append("\")");
                }
            }
            if (view instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) view);
                String page = web.getLastLoadedUrl();
                String data = web.getLastLoadData() != null ? web.getLastLoadData().data
                        : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
                if (page == null && data != null) {
                    page = data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                }
                line.append(" (page ").append(page).append(')');
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
