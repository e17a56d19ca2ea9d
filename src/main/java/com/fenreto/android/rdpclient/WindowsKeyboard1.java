/*
 * A keyboard layout that records its Shift, Ctrl, Alt and Win keys, found by key codes 50 to 53,
 * while Keyboard parses the layout XML. It answers modifier queries from each key's on state and
 * can switch all four modifiers off. The keys are captured inside the superclass constructor, so
 * they are ready as soon as construction returns.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

public class WindowsKeyboard1 extends WindowsKeyboard implements
		ModifierKeysInterface {

	public WindowsKeyboard1(Context context, int layoutTemplateResId) {
		super(context, layoutTemplateResId);
	}

	/**
	 * These fields have no initializers, so the values that createKeyFromXml assigns during the
	 * superclass constructor are not reset to null afterwards.
	 */
	public Key mWindowsShiftKey;
	public Key mWindowsCtrlKey;
	public Key mWindowsAltKey;
	public Key mWindowsWinKey;

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new Key(res, parent, x, y, parser);
		// Remember the modifier keys by their key codes from the layout
		switch (key.codes[0]) {
		case 50:
			mWindowsShiftKey = key;
			break;
		case 51:
			mWindowsCtrlKey = key;
			break;
		case 52:
			mWindowsAltKey = key;
			break;
		case 53:
			mWindowsWinKey = key;
			break;
		default:
			break;
		}
		return key;
	}

	@Override
	public boolean isShiftKeyOn() {
		// Each getter assumes the layout defined a key with the matching code; otherwise the field
		// is null.
		return mWindowsShiftKey.on;
	}

	@Override
	public boolean isCtrlKeyOn() {
		return mWindowsCtrlKey.on;
	}

	@Override
	public boolean isAltKeyOn() {
		return mWindowsAltKey.on;
	}

	@Override
	public boolean isWinKeyOn() {
		return mWindowsWinKey.on;
	}

	@Override
	public boolean setShifted(boolean shiftState) {
		// Leaves the key state as it is and reports a change. As a result, KeyboardView.setShifted
		// on this keyboard only makes the view invalidate and redraw every key.
		return true;
	}

	@Override
	public void resetModifierKeys() {
		boolean isKeyboardAndKeyboardViewMismatch = false;

		if (mWindowsShiftKey.on) {
			// onPressed followed by onReleased leaves pressed as it was, and for a sticky key it
			// flips on. So this pair turns the modifier off.
			mWindowsShiftKey.onPressed();
			mWindowsShiftKey.onReleased(true);
			isKeyboardAndKeyboardViewMismatch = true;
		}
		if (mWindowsCtrlKey.on) {
			mWindowsCtrlKey.onPressed();
			mWindowsCtrlKey.onReleased(true);
			isKeyboardAndKeyboardViewMismatch = true;
		}
		if (mWindowsAltKey.on) {
			mWindowsAltKey.onPressed();
			mWindowsAltKey.onReleased(true);
			isKeyboardAndKeyboardViewMismatch = true;
		}
		if (mWindowsWinKey.on) {
			mWindowsWinKey.onPressed();
			mWindowsWinKey.onReleased(true);
			isKeyboardAndKeyboardViewMismatch = true;
		}

		// A redraw is needed only if some modifier was switched off and the view is showing this
		// keyboard.
		if (isKeyboardAndKeyboardViewMismatch
				&& mWindowsKeyboardView.getKeyboard().equals(this)) {
			mWindowsKeyboardView.setShifted(true);
		}
	}
}
