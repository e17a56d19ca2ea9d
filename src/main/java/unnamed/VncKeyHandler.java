/*
 * Turns Android key input and a set of boolean setters into VNC key events (X11 keysyms) sent
 * through the VncClientEngine. dispatchKeyEvent runs three stages: a table of special keys for
 * every keyboard, a second table of modifiers, Tab and numpad keys used only for full keyboards,
 * and a fallback that sends a printable Unicode character via sendKeyCode for key-downs neither
 * table claimed. After a key release, many paths call SoftKeyboardManager.releaseModifierKeys on
 * the session when the inherited handle is set. Each overridden setter holds or lets go of one
 * fixed keysym, value choosing press or release.
 */
package unnamed;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.RdplibException;

import java.lang.reflect.InvocationTargetException;

import vnc.VncClientEngine;

public final class VncKeyHandler extends RdpSessionControl 
{
	/**
	 * Every key event and character press goes to this engine; it is set once by the constructor.
	 */
	private final VncClientEngine vncEngine;
	
	public VncKeyHandler(VncClientEngine vncEngine) {
		super();
		this.vncEngine = vncEngine;
	}
	
	/**
	 * Returns true when the event was consumed. The first table claims special keys, the second
	 * adds keys only for full keyboards, and any key-down left unclaimed is sent as its character
	 * if printable; keyAction, characterKind and keyDevice are only passed on for Back.
	 */
	@Override
	public final boolean dispatchKeyEvent(int keyCode, int keyAction, int unicodeChar, boolean pressed, int characterKind, int modifiers, KeyCharacterMap keyCharacterMap, Object keyDevice) throws RdplibException, IllegalAccessException, InterruptedException, InvocationTargetException
	{
		// Stays false until a case sends a key or Back's filter accepts it; it decides both the
		// fallback below and the return value.
		boolean handleResult = false;

		switch (keyCode) 
		{
			// Back goes to the inherited filterKeyEvent instead of a keysym; if that returns false
			// on a key-down, the Unicode fallback below still gets a chance.
			case KeyEvent.KEYCODE_BACK:
			{
				handleResult = filterKeyEvent(keyAction, characterKind, keyDevice, pressed);
				break;
			}
	
			case KeyEvent.KEYCODE_DPAD_UP:
			{
				// pressed is forwarded as is, so a down event presses and an up event releases the
				// same keysym. Every table entry repeats this shape: send the keysym, then on
				// release only call releaseModifierKeys for the attached session.
				vncEngine.sendKeyEvent(0x00FF52, pressed); //XK_Up
				// Skipped when no handle is attached; key-downs never trigger it, so this call
				// happens only when the key comes up.
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				// Marking the key consumed keeps the fallback from sending its character as well.
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				vncEngine.sendKeyEvent(0x00FF54, pressed); //XK_Down
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				vncEngine.sendKeyEvent(0x00FF51, pressed); //XK_Left
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				vncEngine.sendKeyEvent(0x00FF53, pressed); //XK_Right
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_ENTER:
			{
				// Enter, Backspace and similar keys need table entries because the fallback only
				// accepts printable code points, never control characters.
				vncEngine.sendKeyEvent(0x00FF0D, pressed); //XK_Return
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			// KEYCODE_DEL is Android's Backspace key; the forward Delete key is
			// KEYCODE_FORWARD_DEL further down.
			case KeyEvent.KEYCODE_DEL:
			{
				vncEngine.sendKeyEvent(0x00FF08, pressed); //XK_BackSpace
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_PAGE_UP: 
			{
				vncEngine.sendKeyEvent(0x00FF55, pressed); //XK_Page_Up
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_PAGE_DOWN: 
			{
				vncEngine.sendKeyEvent(0x00FF56, pressed); //XK_Page_Down
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			case KeyEvent.KEYCODE_ESCAPE: 
			{
				vncEngine.sendKeyEvent(0x00FF1B, pressed); //XK_Escape
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			// Forward delete maps to the Delete keysym, distinct from Backspace above.
			case KeyEvent.KEYCODE_FORWARD_DEL: 
			{
				vncEngine.sendKeyEvent(0x00FFFF, pressed); //XK_Delete
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			// Ctrl is sent only when modifiers is 0; otherwise nothing is sent, handleResult stays
			// false and, unless the fallback accepts unicodeChar, the call returns false so the
			// event stays unconsumed.
			case KeyEvent.KEYCODE_CTRL_LEFT: 
			{
				if (modifiers == 0) 
				{
					vncEngine.sendKeyEvent(0x00FFE3, pressed); //XK_Control_L
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
				}
				break;
			}

			// Right Ctrl follows the same modifiers == 0 rule as left.
			case KeyEvent.KEYCODE_CTRL_RIGHT: 
			{
				if (modifiers == 0) 
				{
					vncEngine.sendKeyEvent(0x00FFE4, pressed); //XK_Control_R
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
				}
				break;
			}
				
			// Scroll Lock is forwarded as a plain press and release; no lock state is tracked in
			// this class.
			case KeyEvent.KEYCODE_SCROLL_LOCK: 
			{
				vncEngine.sendKeyEvent(0x00FF14, pressed); //XK_Scroll_Lock
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			// Meta keys share the Ctrl rule: with any modifier bit set they are left unhandled
			// here.
			case KeyEvent.KEYCODE_META_LEFT: 
			{
				if (modifiers == 0) 
				{
					vncEngine.sendKeyEvent(0x00FFE7, pressed); //XK_Meta_L
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
				}
				break;
			}
				
			case KeyEvent.KEYCODE_META_RIGHT: 
			{
				if (modifiers == 0) 
				{
					vncEngine.sendKeyEvent(0x00FFE8, pressed); //XK_Meta_R
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
				}
				break;
			}
	
			// SysRq shares its key with Print Screen on PC keyboards, so it is mapped to the Print
			// keysym.
			case KeyEvent.KEYCODE_SYSRQ: 
			{
				vncEngine.sendKeyEvent(0x00FF61, pressed); //XK_Print
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			// Break sends the Break keysym, not Pause; Pause is only used by resetKeyState.
			case KeyEvent.KEYCODE_BREAK: 
			{
				vncEngine.sendKeyEvent(0x00FF6B, pressed); //XK_Break
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			// MOVE_HOME and MOVE_END are the Home and End keys, not the Android home button.
			case KeyEvent.KEYCODE_MOVE_HOME: 
			{
				vncEngine.sendKeyEvent(0x00FF50, pressed); //XK_Home
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			case KeyEvent.KEYCODE_MOVE_END: 
			{
				vncEngine.sendKeyEvent(0x00FF57, pressed); //XK_End
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_INSERT: 
			{
				vncEngine.sendKeyEvent(0x00FF63, pressed); //XK_Insert
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			// Function keys use consecutive keysyms: Fn maps to 0xFFBE + (n - 1), so F1 is 0xFFBE
			// and F5 is 0xFFC2, through F12 at 0xFFC9.
			case KeyEvent.KEYCODE_F1: 
			{
				vncEngine.sendKeyEvent(0x00FFBE, pressed); //XK_F1
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_F2: 
			{
				vncEngine.sendKeyEvent(0x00FFBF, pressed); //XK_F2
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			case KeyEvent.KEYCODE_F3: 
			{
				vncEngine.sendKeyEvent(0x00FFC0, pressed); //XK_F3
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			case KeyEvent.KEYCODE_F4: 
			{
				vncEngine.sendKeyEvent(0x00FFC1, pressed); //XK_F4
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_F5: 
			{
				vncEngine.sendKeyEvent(0x00FFC2, pressed); //XK_F5
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			case KeyEvent.KEYCODE_F6: 
			{
				vncEngine.sendKeyEvent(0x00FFC3, pressed); //XK_F6
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_F7: 
			{
				vncEngine.sendKeyEvent(0x00FFC4, pressed); //XK_F7
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_F8: 
			{
				vncEngine.sendKeyEvent(0x00FFC5, pressed); //XK_F8
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
				
			case KeyEvent.KEYCODE_F9: 
			{
				vncEngine.sendKeyEvent(0x00FFC6, pressed); //XK_F9
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			case KeyEvent.KEYCODE_F10: 
			{
				vncEngine.sendKeyEvent(0x00FFC7, pressed); //XK_F10
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			case KeyEvent.KEYCODE_F11: 
			{
				vncEngine.sendKeyEvent(0x00FFC8, pressed); //XK_F11
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			case KeyEvent.KEYCODE_F12: 
			{
				vncEngine.sendKeyEvent(0x00FFC9, pressed); //XK_F12
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}
	
			// Num Lock is only forwarded; whether the numpad entries below fire does not depend on
			// it.
			case KeyEvent.KEYCODE_NUM_LOCK: 
			{
				vncEngine.sendKeyEvent(0x00FF7F, pressed); //XK_Num_Lock
				if (!pressed && (handle != null)) 
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
				handleResult = true;
				break;
			}

			// Unlisted keys leave handleResult false and go on to the keyboard-type check and the
			// fallback.
			default: 
				break;
		}
		
		// With no character map kmType stays 0, which is not KeyCharacterMap.FULL, so the second
		// table is skipped.
		int kmType = 0;
		
		if (keyCharacterMap != null) 
		{
			kmType = keyCharacterMap.getKeyboardType();
			if (App.Alien)
			{
			}
		}

		// On other keyboard types Shift, Alt, Caps Lock, Tab and numpad keys are not mapped; a
		// key-down of one of them is sent only if its unicodeChar is printable, otherwise the
		// method returns false.
		boolean alternateKeyLayout = (kmType == KeyCharacterMap.FULL);
		
		if (alternateKeyLayout) 
		{
			// This table runs even after the first one handled the key, but the two share no key
			// codes, so at most one keysym is sent per event.
			switch (keyCode) 
			{
				// Unlike Ctrl and Meta above, Alt is marked handled even when modifiers is not 0
				// and nothing is sent, so the method returns true without forwarding anything.
				case KeyEvent.KEYCODE_ALT_LEFT: 
				{
					if (modifiers == 0) 
					{
						vncEngine.sendKeyEvent(0x00FFE9, pressed); //XK_Alt_L
						if (!pressed && (handle != null)) 
						{
							SoftKeyboardManager.releaseModifierKeys(handle.session);
						}
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_ALT_RIGHT:
				{
					if (modifiers == 0) 
					{
						vncEngine.sendKeyEvent(0x00FFEA, pressed); //XK_Alt_R
						if (!pressed && (handle != null)) 
						{
							SoftKeyboardManager.releaseModifierKeys(handle.session);
						}
					}
					handleResult = true;
					break;
				}

				// Shift and Caps Lock below follow the Alt rule: consumed whether or not a keysym
				// is sent.
				case KeyEvent.KEYCODE_SHIFT_LEFT: 
				{
					if (modifiers == 0) 
					{	 
						vncEngine.sendKeyEvent(0x00FFE1, pressed); //XK_Shift_L
						if (!pressed && (handle != null)) 
						{
							SoftKeyboardManager.releaseModifierKeys(handle.session);
						}
					}
					handleResult = true;
					break;
				}
	
				case KeyEvent.KEYCODE_SHIFT_RIGHT: 
				{
					if (modifiers == 0) 
					{
						vncEngine.sendKeyEvent(0x00FFE2, pressed); //XK_Shift_R
						if (!pressed && (handle != null)) 
						{
							SoftKeyboardManager.releaseModifierKeys(handle.session);
						}
					}
					handleResult = true;
					break;
				}
		
				// Tab has no modifiers check and is sent in every state.
				case KeyEvent.KEYCODE_TAB: 
				{
					vncEngine.sendKeyEvent(0x00FF09, pressed); //XK_Tab
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_CAPS_LOCK: 
				{
					if (modifiers == 0) 
					{
						vncEngine.sendKeyEvent(0x00FFE5, pressed); //XK_Caps_Lock
						if (!pressed && (handle != null))
						{
							SoftKeyboardManager.releaseModifierKeys(handle.session);
						}
					}
					handleResult = true;
					break;
				}
	
				// Numpad digits use keypad keysyms 0xFFB0 + digit, e.g. NUMPAD_7 sends 0xFFB7,
				// rather than a character through the fallback.
				case KeyEvent.KEYCODE_NUMPAD_0: 
				{
					vncEngine.sendKeyEvent(0x00FFB0, pressed); //XK_KP_0
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_1: 
				{
					vncEngine.sendKeyEvent(0x00FFB1, pressed); //XK_KP_1
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_2: 
				{
					vncEngine.sendKeyEvent(0x00FFB2, pressed); //XK_KP_2
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_3: 
				{
					vncEngine.sendKeyEvent(0x00FFB3, pressed); //XK_KP_3
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_4: 
				{
					vncEngine.sendKeyEvent(0x00FFB4, pressed); //XK_KP_4
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_5: 
				{
					vncEngine.sendKeyEvent(0x00FFB5, pressed); //XK_KP_5
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_6: 
				{
					vncEngine.sendKeyEvent(0x00FFB6, pressed); //XK_KP_6
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_7: 
				{
					vncEngine.sendKeyEvent(0x00FFB7, pressed); //XK_KP_7
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_8: 
				{
					vncEngine.sendKeyEvent(0x00FFB8, pressed); //XK_KP_8
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				case KeyEvent.KEYCODE_NUMPAD_9: 
				{
					vncEngine.sendKeyEvent(0x00FFB9, pressed); //XK_KP_9
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}
				
				// Keypad operators get their own keysyms, separate from the main-row characters.
				case KeyEvent.KEYCODE_NUMPAD_DIVIDE: 
				{
					vncEngine.sendKeyEvent(0x00FFAF, pressed); //XK_KP_Divide
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}
	
				case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: 
				{
					vncEngine.sendKeyEvent(0x00FFAA, pressed); //XK_KP_Multiply
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}
				
				case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: 
				{
					vncEngine.sendKeyEvent(0x00FFAD, pressed); //XK_KP_Subtract
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}
	
				case KeyEvent.KEYCODE_NUMPAD_ADD: 
				{
					vncEngine.sendKeyEvent(0x00FFAB, pressed); //XK_KP_Add
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}
				
				case KeyEvent.KEYCODE_NUMPAD_DOT: 
				{
					vncEngine.sendKeyEvent(0x00FFAE, pressed); //XK_KP_Decimal
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}
				
				// Numpad Enter sends KP_Enter, which differs from the main Return keysym 0xFF0D.
				case KeyEvent.KEYCODE_NUMPAD_ENTER: 
				{
					vncEngine.sendKeyEvent(0x00FF8D, pressed); //XK_KP_Enter
					if (!pressed && (handle != null)) 
					{
						SoftKeyboardManager.releaseModifierKeys(handle.session);
					}
					handleResult = true;
					break;
				}

				default:
					break;
			}
		}
		
		// Fallback only for key-downs that no table claimed; key-ups never reach it, so a
		// character is sent once per press through sendKeyCode.
		if (!handleResult && pressed) 
		{
			// Accepts printable ASCII 0x20-0x7E and anything from 0xA0 up; rejects 0, control
			// codes below 0x20, 0x7F and 0x80-0x9F. E.g. 'a' (0x61) is sent, while a key with
			// unicodeChar 0 makes the method return false.
			if ((unicodeChar >= 0x20 && unicodeChar <= 0x7e) || (unicodeChar >= 0xa0)) 
			{
				// Since every accepted value is at least 0x20, sendKeyCode's 8, 9, 10 and 13 cases
				// are never reached from here; it always takes the default branch.
				sendKeyCode(unicodeChar);
				handleResult = true;
			}
		}
		
		return handleResult;
	}
	
	/**
	 * Types one character: Backspace, Tab, LF and CR become a full press and release of their
	 * keysym, anything else goes to sendKeyPress unchanged. Unlike dispatchKeyEvent, it calls
	 * releaseModifierKeys after every character when a handle is attached, not just on release.
	 */
	@Override
	public final void sendKeyCode(int keyCode) throws InterruptedException 
	{		
		switch (keyCode) 
		{
	    	case 8:
	    		vncEngine.sendKeyEvent(0x00FF08, true);		//XK_BackSpace
	    		vncEngine.sendKeyEvent(0x00FF08, false);	//XK_BackSpace
				if (handle != null)
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
	    		return;
	
	    	case 9:
	    		vncEngine.sendKeyEvent(0x00FF09, true);		//XK_Tab
	    		vncEngine.sendKeyEvent(0x00FF09, false);	//XK_Tab
				if (handle != null)
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
	    		return;
	
	    	// LF and CR both map to Return, so either line ending types one Enter.
	    	case 10:
	    	case 13:
	    		vncEngine.sendKeyEvent(0x00FF0D, true);		//XK_Return
	    		vncEngine.sendKeyEvent(0x00FF0D, false);	//XK_Return
				if (handle != null)
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
	    		return;

	    	default:
	    		// The character code itself is passed on, e.g. 0xE9 for 'é'; how it becomes key
	    		// events is up to the engine.
	    		vncEngine.sendKeyPress(keyCode);
				if (handle != null)
				{
					SoftKeyboardManager.releaseModifierKeys(handle.session);
				}
	    		return;
		}
	}

	/**
	 * Acts as a key, whatever the name says: true presses Left Shift, false releases it. This and
	 * the next three setters make no releaseModifierKeys call.
	 */
	@Override
	public final void setMouseEnabled(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFE1, value); //XK_Shift_L
	}
	
	/**
	 * True presses Left Control and false releases it; no modifier release follows.
	 */
	@Override
	public final void setRemoteFxEnabled(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFE3, value); //XK_Control_L
	}
	
	/**
	 * Drives Left Alt the same way: held on true, released on false.
	 */
	@Override
	public final void setAudioRedirect(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFE9, value); //XK_Alt_L
	}
	
	/**
	 * Holds Left Super on true and releases it on false, with no modifier release after.
	 */
	@Override
	public final void setDriveRedirect(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFEB, value); //XK_Super_L
	}
	
	/**
	 * From here on each setter holds one keysym while value is true; on false it releases the key
	 * and then, if a handle is attached, calls releaseModifierKeys for its session.
	 */
	@Override
	public final void setMenuAnimations(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFBE, value); //XK_F1
			
		// Runs only on release, matching the key-up rule in dispatchKeyEvent.
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}

	/**
	 * Holds F2 on true; on false releases it, then calls releaseModifierKeys.
	 */
	@Override
	public final void setNumLockState(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FFBF, value); //XK_F2
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Same pattern with F3, the third function keysym.
	 */
	@Override
	public final void setScrollLockState(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC0, value); //XK_F3
			
		if (!value && (handle != null)) {
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}

	/**
	 * F4 is pressed on true and released on false before the modifier release.
	 */
	@Override
	public final void setCapsLockState(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FFC1, value); //XK_F4
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Drives F5 with the same press-on-true, release-on-false rule.
	 */
	@Override
	public final void setSmartCardRedirect(boolean value)  throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC2, value); //XK_F5
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Holds or releases F6; the modifier release only follows false.
	 */
	@Override
	public final void setNlaEnabled(boolean value)  throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC3, value); //XK_F6
		
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}

	/**
	 * F7 is pressed on true; on false it is released and modifiers follow.
	 */
	@Override
	public final void setKanaLockState(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC4, value); //XK_F7
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * The keysym here is F8, not a Control key: held on true, released on false.
	 */
	@Override
	public final void setLeftCtrlState(boolean value)  throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC5, value); //XK_F8
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Also drives a function key, F9, with the same release rule.
	 */
	@Override
	public final void setRightCtrlState(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC6, value); //XK_F9
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Sends F10, not an Alt keysym, released and followed by the modifier release on false.
	 */
	@Override
	public final void setLeftAltState(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FFC7, value); //XK_F10
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * F11 under the same rule.
	 */
	@Override
	public final void setCompressionEnabled(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FFC8, value); //XK_F11
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * F12, the last of the consecutive function keysyms.
	 */
	@Override
	public final void setClipboardSync(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FFC9, value); //XK_F12
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Page Up, held on true and released on false.
	 */
	@Override
	public final void setPrinterRedirect(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF55, value); //XK_Page_Up
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Page Down, with the same press and release rule.
	 */
	@Override
	public final void setWallpaper(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF56, value); //XK_Page_Down
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Home key: held on true, released with the modifier release on false.
	 */
	@Override
	public final void setWindowDrag(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF50, value); //XK_Home
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * End key under the same rule.
	 */
	@Override
	public final void setThemeEnabled(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF57, value); //XK_End
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Insert key, held while value is true.
	 */
	@Override
	public final void setGatewayEnabled(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF63, value); //XK_Insert
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	
	}
	
	/**
	 * Delete, not Backspace: held on true, released on false.
	 */
	@Override
	public final void setConsoleMode(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FFFF, value); //XK_Delete
	
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Escape key, held on true and released on false.
	 */
	@Override
	public final void setAsusKeyState(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FF1B, value); //XK_Escape
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Tab key; unlike dispatchKeyEvent's Tab, this one is sent whatever the keyboard type.
	 */
	@Override
	public final void setMultiMonitor(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF09, value); //XK_Tab
		
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Up arrow, driven like the D-pad Up case but from value instead of a key event.
	 */
	@Override
	public final void setFullScreen(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FF52, value); //XK_Up
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Down arrow, same rule.
	 */
	@Override
	public final void setFontSmoothing(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF54, value); //XK_Down
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Left arrow, same rule.
	 */
	@Override
	public final void setBitmapCache(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF51, value); //XK_Left
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Right arrow, same rule.
	 */
	@Override
	public final void setNetworkDetect(boolean value) throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF53, value); //XK_Right
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * The Print keysym, the same one SysRq sends in dispatchKeyEvent.
	 */
	@Override
	public final void setAutoReconnect(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FF61, value); //XK_Print
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Sends a complete Pause tap, down then up, then calls releaseModifierKeys whenever a handle
	 * is attached, with no release-only condition.
	 */
	@Override
	public final void resetKeyState() throws InterruptedException 
	{
		vncEngine.sendKeyEvent(0x00FF13, true); //XK_Pause
		vncEngine.sendKeyEvent(0x00FF13, false); //XK_Pause
			
		if (handle != null) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * The Return keysym, the same one Enter, LF and CR produce.
	 */
	@Override
	public final void setTlsEnabled(boolean value) throws InterruptedException
	{
		vncEngine.sendKeyEvent(0x00FF0D, value); //XK_Return
			
		if (!value && (handle != null)) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
	
	/**
	 * Types a space through sendKeyPress rather than a raw keysym press and release, then calls
	 * releaseModifierKeys when a handle is attached.
	 */
	@Override
	public final void flushInput() throws InterruptedException 
	{
		vncEngine.sendKeyPress(0x000020); //XK_space
		if (handle != null) 
		{
			SoftKeyboardManager.releaseModifierKeys(handle.session);
		}
	}
}
