/*
 * Reports and clears the on or off state of four modifier keys.
 */
package com.fenreto.android.rdpclient;

public interface ModifierKeysInterface {

	void resetModifierKeys();
	boolean isCtrlKeyOn();
	boolean isAltKeyOn();
	boolean isShiftKeyOn();
	boolean isWinKeyOn();

}
