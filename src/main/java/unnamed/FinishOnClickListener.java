/*
 * A dialog button listener that finishes the session activity given at construction on any click,
 * ignoring which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.SessionActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {

	/**
	 * Creates the listener.
	 */
	public FinishOnClickListener(SessionActivity sessionActivity) {
		this.activity = sessionActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	
		activity.finish();
	
	}

	private SessionActivity activity;
	
}
