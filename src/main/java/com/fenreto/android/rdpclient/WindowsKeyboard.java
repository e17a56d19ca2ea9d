/*
 * Base for the on-screen layouts: a Keyboard that also holds the view that shows it and a link to
 * another keyboard.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;

public class WindowsKeyboard extends Keyboard {

    protected KeyboardView mWindowsKeyboardView;

    public WindowsKeyboard mNext = null;

    public WindowsKeyboard(Context context, int layoutId) {
        super(context, layoutId);
    }
}
