package unnamed;

import android.view.View;

/**
 * Restores the host's fullscreen unless the soft keyboard exists and is visible.
 */
final class UiVisibilityRestorer implements Runnable {

    private UiVisibilityListener parent;

    UiVisibilityRestorer(UiVisibilityListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        if ((parent.host.screen.overlay.keyboardView == null) || View.VISIBLE != parent.host.screen.overlay.keyboardView.getVisibility()) {
            parent.host.enableFullscreen();
        }
    }
}
