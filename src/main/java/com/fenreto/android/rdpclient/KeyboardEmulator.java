/*
 * Contract for turning Android key events and committed characters into remote keyboard input;
 * onAndroidKeyEvent returns whether the event was consumed.
 */
package com.fenreto.android.rdpclient;

import android.view.KeyEvent;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

public interface KeyboardEmulator {
	boolean onAndroidKeyEvent(KeyEvent keyEvent, boolean down) throws IOException, RdplibException, InterruptedException;
	void onCharComitted(int unicode) throws IOException, RdplibException, InterruptedException ;
}
