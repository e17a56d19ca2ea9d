package com.fenreto.android.rdpclient;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A preference that asks a yes/no question and runs its listener when the user confirms.
 */
public class SimpleDialogPreference extends DialogPreference {

	public interface OnConfirmListener {
		void onConfirm();
	}

	public OnConfirmListener listener;

	public SimpleDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && listener != null)
			listener.onConfirm();
	}
}
