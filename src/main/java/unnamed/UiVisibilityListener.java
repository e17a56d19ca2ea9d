/*
 * When the system UI leaves fullscreen, it schedules a UiVisibilityRestorer on the window's
 * decor-view handler to run five seconds later.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    UiVisibilityListener(SystemUiController host) {
        this.host = host;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Each such change posts a new runnable, and earlier ones are not cancelled.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            final Handler handler = host.screen.getWindow().getDecorView().getHandler();
            handler.postDelayed(new UiVisibilityRestorer(this), 5000 /* milliseconds */);
        }
    }

    final SystemUiController host;
}
