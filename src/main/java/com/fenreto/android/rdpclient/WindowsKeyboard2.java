/*
 * A keyboard layout that adds nothing to WindowsKeyboard.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;

public class WindowsKeyboard2 extends WindowsKeyboard {

	public WindowsKeyboard2(Context context, int layoutId) {
		super(context, layoutId);
	}

}
