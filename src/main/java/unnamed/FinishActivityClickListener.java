/*
 * View click handler that finishes the given MainActivity on any click of the view it is set on.
 */
package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.MainActivity;

public final class FinishActivityClickListener implements View.OnClickListener {
	private MainActivity activity;

	public FinishActivityClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
