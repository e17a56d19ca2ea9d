/*
 * Turns Android key events, and characters committed by an input method, into press and release
 * messages on an IbmEnhRdpKeyboard. onAndroidKeyEvent tries four sources in order: a fixed keycode
 * table, control characters from the device's key character map, the UnicodeKeyboardMapper, and
 * finally a raw Unicode send. onCharComitted follows the same order for a single character, with
 * an immediate press and release. Modifier keys are sticky toggles read from
 * mModifierKeysInterface, and after a key is released they are cleared and their releases sent.
 * mUnicodeKeyboardMapper and mModifierKeysInterface must be set before any event arrives.
 */
package com.fenreto.android.rdpclient;

import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.fenreto.rdplib.IbmEnhRdpKeyboard;
import com.fenreto.rdplib.RdpKeyboard;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.UnicodeKeyboardMapper;

import java.io.IOException;

public class IbmEnhKeyboardEmulator implements KeyboardEmulator {
	/**
	 * Set through setAndroidKeyboardMapper; used for every character the fixed cases do not cover.
	 */
	UnicodeKeyboardMapper mUnicodeKeyboardMapper = null;
	protected final IbmEnhRdpKeyboard mRdpKeyboard = new IbmEnhRdpKeyboard();
	/**
	 * Holds the modifier toggles; each modifier key sent reflects its state at the time of the
	 * call.
	 */
	public ModifierKeysInterface mModifierKeysInterface;
	
	IbmEnhKeyboardEmulator(){
	}
	
	void setAndroidKeyboardMapper(UnicodeKeyboardMapper androidKeyboardMapper){
		mUnicodeKeyboardMapper = androidKeyboardMapper;
	}
	
	RdpKeyboard getRdpKeyboard(){
		return mRdpKeyboard;
	}
	
	/**
	 * 
	 * @return true if the event was handled, false otherwise.
	 * @throws IOException
	 * @throws RdplibException
	 * @throws InterruptedException
	 */
	@Override
	public boolean onAndroidKeyEvent(KeyEvent keyEvent, boolean down) throws IOException, RdplibException, InterruptedException {
		
		boolean handled = false;
		
		// These keycodes are sent directly as keys before any character lookup. Each uses the same
		// key as the matching arrow, backspace or enter method below.
		switch(keyEvent.getKeyCode()){
			case KeyEvent.KEYCODE_DPAD_LEFT: // 21
				mRdpKeyboard.sendKey79(down);
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: // 22
				mRdpKeyboard.sendKey89(down);
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP: // 19
				mRdpKeyboard.sendKey83(down);
				handled = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN: // 20
				mRdpKeyboard.sendKey84(down);
				handled = true;
				break;
			case KeyEvent.KEYCODE_DEL: // 67 Backspace
				mRdpKeyboard.sendKey15(down);
				handled = true;
				break;
			case KeyEvent.KEYCODE_ENTER: // 66
				mRdpKeyboard.sendKey43(down);
				handled = true;
				break;
		}
		
		final int unicodeCharFromEvent;
		if(!handled){
			// Produce Unicode character from keyevent.
			final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(keyEvent.getDeviceId());
			// The character map turns the keycode plus the current meta state into a Unicode
			// character, for example the Tab key into '\t'; a key with no character yields 0.
			unicodeCharFromEvent = keyCharacterMap.get(keyEvent.getKeyCode(), keyEvent.getMetaState());
		}
		else{
			unicodeCharFromEvent = 0;
		}
			
		if(!handled){
			
			// Backspace, tab and newline characters go to fixed keys before the mapper is tried.
			switch(unicodeCharFromEvent){
			case '\b':
				mRdpKeyboard.sendKey15(down);
				handled = true;
				break;
			case '\t':
				mRdpKeyboard.sendKey16(down);
				handled = true;
				break;
			case '\n':
			case '\r':
				mRdpKeyboard.sendKey43(down);
				handled = true;
				break;
			default:
				break;
			}

			if(!handled){
				// Returns whether the mapper could express the character as keys; both press and
				// release pass through it.
				handled = mUnicodeKeyboardMapper.mapUnicodeToRdpKeyboard(mRdpKeyboard, unicodeCharFromEvent, down);
			}
		}
		
		// Sticky modifiers are cleared only on a handled release, so a Shift toggled on stays in
		// effect for the press and the release of the key, and is cleared afterwards.
		if(handled && !down){
			resetModifierKeys();
		}
		
		// Fallback for characters no key covers. It is sent once, on the press, and modifiers are
		// cleared at once. When the keyboard has no Unicode support, the event stays unhandled and
		// false is returned.
		if(!handled && unicodeCharFromEvent > 0 && down){
			if(mRdpKeyboard.isUnicodeKeyboardSupported()){
				mRdpKeyboard.sendUnicode(unicodeCharFromEvent);
				resetModifierKeys();
				handled = true;
			}
		}
		return handled;
	}
	
	/* non-Javadoc
	 * @see com.fenreto.android.rdpclient.KeyboardEmulator#onCharComitted(int)
	 */
	@Override
	public void onCharComitted(int unicode) throws IOException, RdplibException, InterruptedException {
		// Same order as onAndroidKeyEvent, but each key gets a press immediately followed by its
		// release.
		boolean handled = false;

		switch(unicode){
		case '\b':
			mRdpKeyboard.sendKey15(true);
			mRdpKeyboard.sendKey15(false);
			handled = true;
			break;
		case '\t':
			mRdpKeyboard.sendKey16(true);
			mRdpKeyboard.sendKey16(false);
			handled = true;
			break;
		case '\n':
		case '\r':
			mRdpKeyboard.sendKey43(true);
			mRdpKeyboard.sendKey43(false);
			handled = true;
			break;
		default:
			// Send press and release for the character
			mUnicodeKeyboardMapper.mapUnicodeToRdpKeyboard(mRdpKeyboard, unicode, true);
			handled = mUnicodeKeyboardMapper.mapUnicodeToRdpKeyboard(mRdpKeyboard, unicode, false);
			break;
		}
		
		if(!handled && mRdpKeyboard.isUnicodeKeyboardSupported()){
			mRdpKeyboard.sendUnicode(unicode);
		}
		// Runs whether or not the character was sent.
		resetModifierKeys();
	}
	
	/**
	 * Sends Shift down or up to match the toggle's current state, so the toggle must change before
	 * this call; the Ctrl, Alt and Win methods below work the same way.
	 */
	void onShiftKeyClicked() throws IOException, RdplibException, InterruptedException{
		final boolean shiftDown = mModifierKeysInterface.isShiftKeyOn();
		if(App.LOGV){
			Log.v("FenretoRDPClient","onShiftKeyClicked(), down=" + shiftDown);
		}
		mRdpKeyboard.sendKey44(shiftDown);
	}
	
	void onCtrlKeyClicked() throws IOException, RdplibException, InterruptedException {
		final boolean ctrlDown = mModifierKeysInterface.isCtrlKeyOn();
		if(App.LOGV){
			Log.v("FenretoRDPClient","onCtrlKeyClicked(), down=" + ctrlDown);
		}
		mRdpKeyboard.sendKey58(ctrlDown);
	}

	void onAltKeyClicked() throws IOException, RdplibException, InterruptedException {
		final boolean altDown = mModifierKeysInterface.isAltKeyOn();
		if(App.LOGV){
			Log.v("FenretoRDPClient","onAltKeyClicked(), down=" + altDown);
		}
		mRdpKeyboard.sendKey60(altDown);
	}

	void onWinKeyClicked() throws IOException, RdplibException, InterruptedException {
		final boolean winDown = mModifierKeysInterface.isWinKeyOn();
		if(App.LOGV){
			Log.v("FenretoRDPClient","onWinKeyClicked(), down=" + winDown);
		}
		// The left Win key is used.
		mRdpKeyboard.sendKeyLeftWin(mModifierKeysInterface.isWinKeyOn());
	}

	/**
	 * Captures all four states before resetting the interface, then calls the matching
	 * on...KeyClicked method for each modifier that was on. Those methods read the state again
	 * after the reset, so a modifier the reset turned off is sent as released. Modifiers that were
	 * off send nothing.
	 */
	private void resetModifierKeys() throws IOException, RdplibException, InterruptedException {
		
		final boolean shiftDown = mModifierKeysInterface.isShiftKeyOn();
		final boolean ctrlDown = mModifierKeysInterface.isCtrlKeyOn();
		final boolean altDown = mModifierKeysInterface.isAltKeyOn();
		final boolean winDown = mModifierKeysInterface.isWinKeyOn();
		
		if( shiftDown || ctrlDown || altDown || winDown ){
			mModifierKeysInterface.resetModifierKeys();
		}
		
		if(shiftDown){
			onShiftKeyClicked();
		}
		if(ctrlDown){
			onCtrlKeyClicked();
		}
		if(altDown){
			onAltKeyClicked();
		}
		if(winDown){
			onWinKeyClicked();
		}
	}
	
	/**
	 * Each of the following key methods forwards one press or release and clears sticky modifiers
	 * only after the release, so a Ctrl toggled on before F1 applies to the whole keystroke.
	 */
	void onF1Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey112(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF2Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey113(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF3Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey114(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF4Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey115(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF5Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey116(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF6Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey117(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF7Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey118(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF8Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey119(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF9Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey120(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF10Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey121(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF11Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey122(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onF12Key(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey123(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onPageUpKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey85(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onPageDownKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey86(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onHomeKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey80(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onEndKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey81(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onEscKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey110(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onUpArrowKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey83(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onPrtScnKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey124(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	/**
	 * Sends its key with one call that takes no press or release flag, so the modifiers are
	 * cleared right after it.
	 */
	void onPauseKey() throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey126();
		resetModifierKeys();
	}
	
	/**
	 * Same key as the D-pad left case in onAndroidKeyEvent.
	 */
	void onLeftArrowKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey79(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onInsKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey75(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onRightArrowKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey89(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onDeleteKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey76(down);
		if(!down){
			resetModifierKeys();
		}
	}
	
	void onDownArrowKey(boolean down) throws IOException, RdplibException, InterruptedException {
		mRdpKeyboard.sendKey84(down);
		if(!down){
			resetModifierKeys();
		}
	}
}
