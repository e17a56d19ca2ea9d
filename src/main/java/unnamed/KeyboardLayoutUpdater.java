/*
 * Rebuilds the bottom keyboard area of a host: appends the control bar keyboard view and then the
 * shortcut row to the host's top layout, recreates the control bar with modifier flags captured at
 * construction, and sets each view's visibility from the saved flags.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

final class KeyboardLayoutUpdater implements Runnable {
    private SoftKeyboardManager host;
    private boolean shiftOn;
    private boolean ctrlOn;
    private boolean altOn;
    private boolean winOn;
    private boolean keyboardVisible;
    private boolean extraRowVisible;

    KeyboardLayoutUpdater(SoftKeyboardManager host, boolean shiftOn, boolean ctrlOn, boolean altOn, boolean winOn,
                                 boolean keyboardVisible, boolean extraRowVisible) {
        this.host = host;
        this.shiftOn = shiftOn;
        this.ctrlOn = ctrlOn;
        this.altOn = altOn;
        this.winOn = winOn;
        this.keyboardVisible = keyboardVisible;
        this.extraRowVisible = extraRowVisible;
    }

    @Override
    public void run() {
        LinearLayout.LayoutParams paramsk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsk.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Add the modifier keyboard
        this.host.topLinearLayout.addView(this.host.keyboardView, this.host.topLinearLayout.getChildCount(), paramsk);
        // The saved shift, ctrl, alt and win states are copied onto the new control bar before the
        // view receives it, and onKey reads the replaced controlBar afterwards.
        this.host.controlBar = this.host.new ControlBarKeyboard(this.host.context);
        this.host.controlBar.shiftKey.on = this.shiftOn;
        this.host.controlBar.ctrlKey.on = this.ctrlOn;
        this.host.controlBar.altKey.on = this.altOn;
        this.host.controlBar.winKey.on = this.winOn;

        this.host.keyboardView.setKeyboard(this.host.controlBar);

        this.host.keyboardView.setVisibility((this.keyboardVisible) ? View.VISIBLE : View.GONE);

        // Add the shortcut key row
        LinearLayout.LayoutParams paramssc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramssc.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Added without an index, so the shortcut row follows the keyboard view; its keyboard is
        // applied once the view is attached.
        this.host.topLinearLayout.addView(this.host.shortcutView, paramssc);
        SoftKeyboardManager.applyShortcutKeyboard(this.host);
        this.host.shortcutView.setVisibility((this.extraRowVisible) ? View.VISIBLE : View.GONE);
    }

}
