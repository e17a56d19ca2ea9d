package com.fenreto.android.rdpclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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
import java.nio.file.StandardCopyOption;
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
 *   tap ID|TEXT          click a view found by its id name, its text or its hint (or a list item)
 *   type ID|TEXT WORDS   put WORDS into a text field
 *   menu ID|TITLE        pick an options-menu or action-bar item
 *   dialog ID|TEXT       click a button of the dialog on top (positive, negative, neutral or its text)
 *   back                 press back
 *   background           send the screen on top to the background (pause, stop)
 *   foreground           bring it back (restart, start, resume)
 *   wait [MS]            let the main looper and background work run
 *   put FILE DIR         copy FILE into DIR, as a user puts a file on the device
 *   view FILE            hand the app FILE as a file manager does (ACTION_VIEW, content: URI)
 *   pick ID|TEXT ITEM    select the item shown as ITEM in a spinner found by its id or its shown text
 * After each step it prints what the screen shows and saves a PNG of the window into -Dshots
 * (default target/screens). With -Dphone the host declares telephony, as a phone's does (the
 * Simple Connect settings show only on a phone). The shared storage is mounted, as a device's is.
 * Not a test: run it with -Dtest=StartDriver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int shot;
    private final java.util.Set<View> surfaces = new java.util.HashSet<>();
    private android.widget.Toast lastToast;

    @Test
    public void play() throws Exception {
        File shots = new File(System.getProperty("shots", "target/screens"));
        shots.mkdirs();
        if (Boolean.getBoolean("phone")) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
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
            case "background":
                activities.peek().pause().stop();
                break;
            case "foreground":
                activities.peek().restart().start().resume();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "put": {
                File file = new File(arg.split("\\s+", 2)[0]);
                Files.copy(file.toPath(), new File(arg.split("\\s+", 2)[1], file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                return;
            }
            case "wait":
                settle(arg.isEmpty() ? 500 : Long.parseLong(arg));
                return;
            case "view": {
                // As a file manager hands a file on: ACTION_VIEW with a content: URI, to the activity that takes it.
                File file = new File(arg);
                Uri uri = Uri.parse("content://steps" + file.getAbsolutePath());
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return new java.io.FileInputStream(file);
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                });
                Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream");
                ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
                if (handler == null) {
                    throw new IllegalArgumentException("no activity views " + uri);
                }
                top().startActivity(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
                break;
            }
            case "pick": {
                String[] parts = arg.split("\\s+", 2);
                pick(find(root, parts[0]), parts.length > 1 ? parts[1] : "");
                break;
            }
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
            createSurfaces();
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

    /** As the window system does for a laid-out SurfaceView: its holder's callbacks learn of the surface and its size. */
    private void createSurfaces() {
        if (top() == null) {
            return;
        }
        List<View> all = new ArrayList<>();
        collect(top().getWindow().getDecorView(), all);
        for (View view : all) {
            if (view instanceof android.view.SurfaceView && view.getWidth() > 0 && surfaces.add(view)) {
                android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
                for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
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
        for (View v : all) {
            if (v instanceof AdapterView) {
                // an item of a list scrolled out of view: scroll it in
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getCount(); i++) {
                    if (name.equals(String.valueOf(list.getItemAtPosition(i)))) {
                        list.setSelection(i);
                        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                        return list.getChildAt(i - list.getFirstVisiblePosition());
                    }
                }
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
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != lastToast) {
            lastToast = org.robolectric.shadows.ShadowToast.getLatestToast();
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, 1);
        Bitmap image = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        drawSessionFrame(activity, decor, canvas);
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

    private static void pick(View view, String item) {
        View v = view;
        while (!(v instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!(v instanceof AdapterView)) {
            throw new IllegalArgumentException("no spinner holds the view");
        }
        AdapterView<?> spinner = (AdapterView<?>) v;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            List<View> row = new ArrayList<>();
            collect(spinner.getAdapter().getView(i, null, spinner), row);
            for (View r : row) {
                if (r instanceof TextView && item.equals(((TextView) r).getText().toString())) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no item " + item);
    }

    /**
     * Draws the window. A SurfaceView's content is no part of the window's drawing: on the session
     * screen (whose window has no background), its renderer's frame (the bitmap the session paints,
     * which the renderer copies to the surface) goes first into the SessionView as the renderer puts
     * it, scaled and scrolled, then the views over it.
     */
    private static void drawSessionFrame(Activity activity, View decor, Canvas canvas) throws Exception {
        if (!(activity instanceof SessionActivity) || ((SessionActivity) activity).connection == null) {
            decor.draw(canvas);
            return;
        }
        unnamed.ViewportController renderer = ((SessionActivity) activity).connection.viewport;
        java.lang.reflect.Field field = renderer.getClass().getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap frame = (Bitmap) field.get(renderer);
        List<View> all = new ArrayList<>();
        collect(decor, all);
        for (View view : all) {
            if (view instanceof android.view.SurfaceView && frame != null) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                canvas.save();
                canvas.clipRect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
                canvas.translate(at[0] - renderer.scrollRect.left * renderer.scale, at[1] - renderer.scrollRect.top * renderer.scale);
                canvas.scale(renderer.scale, renderer.scale);
                canvas.drawBitmap(frame, 0, 0, null);
                canvas.restore();
                System.out.println("  (session frame " + frame.getWidth() + "x" + frame.getHeight() + " drawn into the SessionView)");
            }
        }
        decor.draw(canvas);
    }
}
