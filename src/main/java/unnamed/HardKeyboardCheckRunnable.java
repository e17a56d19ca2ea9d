/*
 * Posted by HardKeyboardListener. When the activity uses the automatic soft keyboard, it shows the
 * overlay if the configuration's hardKeyboardHidden is 2 (HARDKEYBOARDHIDDEN_YES) or 0
 * (undefined).
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

final class HardKeyboardCheckRunnable implements Runnable {

    private HardKeyboardListener owner;

    HardKeyboardCheckRunnable(HardKeyboardListener owner) {

        this.owner = owner;
    }

    @Override
    public final void run() {

        if(SessionActivity.isAutoSoftKeyboard(owner.activity))
        {int hardKeyboardHidden;
            boolean keyboardIsHidden = (hardKeyboardHidden = owner.activity.overlay.context.getResources().getConfiguration().hardKeyboardHidden) == 2 ||
                    hardKeyboardHidden == 0;
            boolean hide = keyboardIsHidden;
            if(hide) {
                owner.activity.overlay.show();
            }
        }
    }

}
