package unnamed;

import android.view.View;

/**
 * Hides both system bars in non-sticky immersive mode. A swipe from the edge brings the bars back
 * and clears these flags, so this must run again to hide them.
 */
final class HideSystemUiTask implements Runnable {

	private SystemUiController owner;

	HideSystemUiTask(SystemUiController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.screen.getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								// Set the content to appear under the system
								// bars so that the
								// content doesn't resize when the system bars
								// hide and show.
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide
								// navigation
								// bar
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								// Hide status bar
								| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
}
