/*
 * Turns Android key events and synthetic key requests into remote-session key input through an
 * RdpKeyboard key-state object and a KeyboardMapper. dispatchKeyEvent tries a fixed series of
 * lookups: first named non-character keys, then physical keys when the character map reports a
 * full keyboard, then the character the key produced, and last Unicode sending or the mapper's
 * shifted mapping. Each later lookup runs only while the event is still unhandled. Both fields are
 * shared by every method, and keyboardMapper must be assigned before any path reaches it.
 * sendKeyCode makes a press and release pair from one code, and each boolean setter uses its flag
 * as the press or release of one keyState key.
 */
package unnamed;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.keyboard.KeyboardMapper;

import java.lang.reflect.InvocationTargetException;

/**
 * Every method here works through the two public fields below, plus the handle inherited from
 * RdpSessionControl, which may be null and is checked before each use.
 */
public final class RdpKeyboardHandler extends RdpSessionControl {
    /**
     * Starts out null; the character lookup and the fallback in dispatchKeyEvent and sendKeyCode
     * call it without a check, so it must be assigned first or those calls throw
     * NullPointerException.
     */
    public KeyboardMapper keyboardMapper = null;
    /**
     * Sends named keys for the session and holds the engine holder and the right-control press
     * count that dispatchKeyEvent reads and updates; one instance per handler, created with it.
     */
    public RdpKeyboard keyState = new RdpKeyboard();

    /**
     * Returns true when the event was consumed. down gives press or release; repeatCount filters
     * auto-repeat for modifiers; characterMap decides whether the physical-key table is used;
     * character is the produced character, used only once both key-code tables leave the event
     * unhandled. metaState, flags and keyObj are only passed on for the back key.
     */
    @Override
    public final boolean dispatchKeyEvent(
            int code, int metaState, int character,
            boolean down, int flags, int repeatCount,
            KeyCharacterMap characterMap, Object keyObj
    ) throws RdplibException, IllegalAccessException,
            InterruptedException, InvocationTargetException {
        // Set by whichever lookup handles the event; it both gates the later lookups and becomes
        // the return value, so a lookup that leaves it false hands the event on.
        boolean boolResult = false;

        /* Handle Non-character keys */
        switch (code) {
            // Function keys pass down straight to keyState, and on key-up the handle is also
            // released when present; page, insert, forward-delete, home and end below follow the
            // same pattern.
            case KeyEvent.KEYCODE_F1:
                keyState.f1(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F2:
                keyState.f2(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F3:
                keyState.f3(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F4:
                keyState.f4(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F5:
                keyState.f5(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F6:
                keyState.f6(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F7:
                keyState.f7(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F8:
                keyState.f8(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F9:
                keyState.f9(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F10:
                keyState.f10(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F11:
                keyState.f11(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_F12:
                keyState.f12(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            // The back key is the one named key whose consumption can be false: if filterKeyEvent
            // declines it, the event goes on to the character lookups below.
            case KeyEvent.KEYCODE_BACK:
                boolResult = filterKeyEvent(metaState, flags, keyObj, down);
                break;
            // Backspace, enter, escape and the arrow keys skip the immediate handle release; their
            // key-up still reaches the shared release after the character lookup, since boolResult
            // is true.
            case KeyEvent.KEYCODE_DEL:
                keyState.backspace(down);
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
                keyState.enter(down);
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                keyState.escape(down);
                boolResult = true;
                break;
            // Only events with repeatCount 0 reach keyState, so auto-repeated presses of a held
            // modifier are consumed but produce no further presses.
            case KeyEvent.KEYCODE_META_LEFT:
                if (0 == repeatCount) keyState.leftWindowsKey(down);
                boolResult = true;
                break;
            // Goes straight to the engine rather than through keyState. The release value 33024 is
            // 32768 plus 256, so press and release here both carry the 256 bit, unlike the letter
            // keys, which use 0 and 32768. If holder.get() gives null nothing is sent, yet the
            // event still counts as handled.
            case KeyEvent.KEYCODE_META_RIGHT:
                if (0 == repeatCount) {
                    @SuppressWarnings("ConstantConditions")
                    RdpClientEngine engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(92, down ? 256 : 33024);
                    }
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                if (0 == repeatCount) keyState.leftControl(down);
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                // Only honor first press and final release event
                if (0 == repeatCount) {
                    if (down) {
                        // Counts overlapping presses so only the first press and the last release
                        // reach the engine. Trace: down at count 0 sends the press and count
                        // becomes 1; a second down makes it 2 with nothing sent; an up at 2 sends
                        // nothing and leaves 1; the next up at 1 sends the release and leaves 0.
                        if (0 == keyState.rightControlCount) {
                            @SuppressWarnings("ConstantConditions")
                            RdpClientEngine engine = keyState.holder.get();
                            if (engine != null) {
                                engine.sendKeyEvent(29, 256);
                            }
                        }
                        keyState.rightControlCount++;
                    } else {
                        if (1 == keyState.rightControlCount) {
                            @SuppressWarnings("ConstantConditions")
                            RdpClientEngine engine = keyState.holder.get();
                            if (engine != null) {
                                engine.sendKeyEvent(29, 33024);
                            }
                        }
                        // An up event at count 0 sends nothing and leaves the count at 0 instead
                        // of going negative, so a stray release can't upset the next press.
                        if (keyState.rightControlCount > 0) {
                            keyState.rightControlCount--;
                        }
                    }
                }
                boolResult = true;
                break;
            // Literal Android key codes are used for page up and page down, and these are handled
            // like the function keys.
            case 92: /* KEYCODE_PAGE_UP */
                keyState.pageUp(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case 93: /* KEYCODE_PAGE_DOWN */
                keyState.pageDown(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_INSERT:
                keyState.insert(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                keyState.delete(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                keyState.home(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                keyState.end(down);
                if (!down && handle != null) {
                    handle.release();
                }
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyState.arrowUp(down);
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyState.arrowDown(down);
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyState.arrowLeft(down);
                boolResult = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyState.arrowRight(down);
                boolResult = true;
                break;
            // Only the press calls pause; the release is still consumed, so it never reaches the
            // character lookups.
            case KeyEvent.KEYCODE_BREAK:
                if (down) {
                    keyState.pause();
                }
                boolResult = true;
                break;
            // The press sends 0 and the release sends 32768 to the engine, as with the letter
            // keys.
            case KeyEvent.KEYCODE_NUM_LOCK:
                {
                    @SuppressWarnings("ConstantConditions")
                    RdpClientEngine engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(69, down ? 0 : 32768);
                    }
                    // The first press (not a repeat) toggles the engine flag
                    if (down && 0 == repeatCount) {
                        // Read from the holder a second time; when it gives null the flag is left
                        // as it is, and the key event has already been sent or skipped separately.
                        RdpClientEngine toggledEngine = keyState.holder.get();
                        if (toggledEngine != null) {
                            toggledEngine.smartSizing = !toggledEngine.smartSizing;
                        }
                    }
                }
                boolResult = true;
                break;
            // Sent to the engine with no repeat filter and no handle release, so auto-repeated
            // presses each go through.
            case KeyEvent.KEYCODE_SCROLL_LOCK:
                {
                    @SuppressWarnings("ConstantConditions")
                    RdpClientEngine engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(70, down ? 0 : 32768);
                    }
                }
                boolResult = true;
                break;
            // Passed to keyState on both press and release with no repeat check.
            case KeyEvent.KEYCODE_SYSRQ:
                keyState.printScreen(down);
                boolResult = true;
                break;
        }
        /* Handle character keys */

        int keyboardType = null == characterMap ? 0
                : characterMap.getKeyboardType();
        /* Begin keyboard type detection */
        if (App.DEBUG) {
        }
        // A null character map gives type 0, which is never KeyCharacterMap.FULL, so those events
        // skip the physical-key table and letters and digits are handled by produced character
        // instead.
        boolean hardKeyboard = KeyCharacterMap.FULL == keyboardType;
        /* End keyboard type detection */

        if (hardKeyboard) {
            // No code here also appears in the named-key switch, so this table never overwrites a
            // true result from it; it runs whether or not that switch matched.
            switch (code) {
                case KeyEvent.KEYCODE_A:
                    // The engine local declared in this case is in scope for every later case in
                    // the switch, and each later case assigns it before use, so moving or deleting
                    // this case stops them from compiling.
                    @SuppressWarnings("ConstantConditions")
                    RdpClientEngine engine = keyState.holder.get();
                    if (engine != null) {
                        // Each plain key in this table sends its number with 0 on press and 32768
                        // on release; a null engine drops the send but still consumes the event.
                        engine.sendKeyEvent(30, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_B:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(48, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_C:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(46, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_D:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(32, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_E:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(18, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_F:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(33, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_G:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(34, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_H:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(35, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_I:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(23, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_J:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(36, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_K:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(37, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_L:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(38, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_M:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(50, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_N:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(49, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_O:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(24, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_P:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(25, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_Q:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(16, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_R:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(19, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_S:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(31, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_T:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(20, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_U:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(22, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_V:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(47, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_W:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(17, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_X:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(45, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_Y:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(21, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_Z:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(44, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(52, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_COMMA:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(51, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_APOSTROPHE:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(40, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(39, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(12, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_EQUALS:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(13, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_LEFT_BRACKET:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(26, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(27, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(43, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_GRAVE:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(41, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(53, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                // Digit keys 1 through 9 send 2 through 10 in order, and 0 comes after 9 with 11.
                case KeyEvent.KEYCODE_1:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(2, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_2:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(3, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_3:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(4, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_4:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(5, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_5:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(6, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_6:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(7, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_7:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(8, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_8:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(9, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_9:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(10, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_0:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(11, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                // The alt and shift keys use the same repeatCount 0 filter as the control and
                // windows keys in the first switch.
                case KeyEvent.KEYCODE_ALT_LEFT:
                    if (0 == repeatCount) keyState.leftAlt(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_ALT_RIGHT:
                    if (0 == repeatCount) keyState.rightAlt(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                    if (0 == repeatCount) keyState.leftShift(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    if (0 == repeatCount) keyState.rightShift(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_TAB:
                    keyState.tab(down);
                    boolResult = true;
                    break;
                // Caps lock is not filtered by repeatCount; whether the event is a repeat goes to
                // keyState as the second argument.
                case KeyEvent.KEYCODE_CAPS_LOCK:
                    keyState.capsLock(down, repeatCount > 0);
                    boolResult = true;
                    break;
                // Numpad digits go straight to the engine, and their numbers are not in key order:
                // 0 sends 82, 1 through 3 send 79 to 81, 4 through 6 send 75 to 77, and 7 through
                // 9 send 71 to 73.
                case KeyEvent.KEYCODE_NUMPAD_0:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(82, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_1:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(79, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_2:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(80, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_3:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(81, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_4:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(75, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_5:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(76, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_6:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(77, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_7:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(71, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_8:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(72, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_9:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(73, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                // Divide, multiply and subtract go through keyState, while add and dot send
                // numbers to the engine directly.
                case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                    keyState.slash(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                    keyState.keypadMultiply(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    keyState.keypadMinus(down);
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(78, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(83, down ? 0 : 32768);
                    }
                    boolResult = true;
                    break;
                // Numpad enter uses the 256 and 33024 pair, like the right windows key, and not
                // the 0 and 32768 pair of the other keys in this table.
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    engine = keyState.holder.get();
                    if (engine != null) {
                        engine.sendKeyEvent(28, down ? 256 : 33024);
                    }
                    boolResult = true;
                    break;
            }
        }
        /* End character keys */

        /* Handle by produced character */
        if (!boolResult) {
            // Reached when neither key-code table handled the event. Character 0, meaning the key
            // produced no character, falls to the mapper like any other unmatched value.
            switch (character) {
                case 8: /* backspace */
                    keyState.backspace(down);
                    boolResult = true;
                    break;
                case 9: /* tab */
                    keyState.tab(down);
                    boolResult = true;
                    break;
                case 10: /* line feed */
                // Line feed and carriage return both send enter, so a key producing either
                // character acts the same.
                case 13: /* carriage return */
                    keyState.enter(down);
                    boolResult = true;
                    break;
                default:
                    // The mapper decides from the character alone whether it maps to a primary
                    // key; a false result hands the event to the fallback below.
                    boolResult = keyboardMapper.mapPrimaryKey(
                            keyState, character, down
                    );
                    break;
            }
        }
        /* End by produced character */

        if (boolResult && !down && handle != null) {
            handle.release();
        }

        /* Fall back to Unicode input or the shifted key mapping */
        if (!boolResult) {
            // A null engine counts as Unicode mode being off, so the shifted mapping is used.
            RdpClientEngine engine = keyState.holder.get();
            if (engine != null ? engine.rdpLayer.flag10Enabled : false) {
                // In Unicode mode only a press with a positive character is sent and consumed;
                // key-ups and character 0 stay unhandled and are returned as false.
                if (character > 0 && down) {
                    RdpClientEngine unicodeEngine = keyState.holder.get();
                    if (unicodeEngine != null) {
                        unicodeEngine.sendUnicode(character);
                    }
                    if (handle != null) {
                        handle.release();
                    }
                    boolResult = true;
                }
            } else {
                boolResult = keyboardMapper.mapShiftedKey(
                        keyState, character, down
                );
                if (boolResult && !down &&
                        handle != null) {
                    handle.release();
                }
            }
        }

        // False means no lookup took the event, which also covers Unicode mode key-ups and a back
        // key that filterKeyEvent declined.
        return boolResult;
    }

    /**
     * Builds a full keystroke from a single code: backspace, tab, line feed and carriage return go
     * to keyState as press then release, and any other code goes through the same primary, Unicode
     * and shifted mappings as dispatchKeyEvent. Modifier keys are released for the handle's
     * session at the end, whatever the outcome.
     */
    @Override
    public final void sendKeyCode(int code) throws RdplibException {
        boolean boolResult = false;
        switch (code) {
            case 8: /* backspace */
                keyState.backspace(true);
                keyState.backspace(false);
                boolResult = true;
                break;
            case 9: /* tab */
                keyState.tab(true);
                keyState.tab(false);
                boolResult = true;
                break;
            case 10: /* line feed */
            case 13: /* carriage return */
                keyState.enter(true);
                keyState.enter(false);
                boolResult = true;
                break;
            default:
                // The press is tried first so that its result can decide whether a release is
                // owed.
                boolResult = keyboardMapper.mapPrimaryKey(
                        keyState, code, true
                );
                // The release is sent only when the press mapped, so a code the mapper rejected
                // produces no lone release before the fallback.
                if (boolResult) {
                    keyboardMapper.mapPrimaryKey(keyState, code, false);
                }
                break;
        }
        /* Fall back to Unicode input or the shifted key mapping */
        if (!boolResult) {
            // As in dispatchKeyEvent, a null engine selects the shifted mapping rather than
            // Unicode.
            RdpClientEngine engine = keyState.holder.get();
            if (engine != null ? engine.rdpLayer.flag10Enabled : false) {
                RdpClientEngine unicodeEngine = keyState.holder.get();
                if (unicodeEngine != null) {
                    // One Unicode send with no press and release split; boolResult stays false
                    // here, but nothing after this point reads it.
                    unicodeEngine.sendUnicode(code);
                }
            } else {
                boolResult = keyboardMapper.mapShiftedKey(
                        keyState, code, true
                );
                // As with the primary mapping, the release follows only a press that mapped.
                if (boolResult) {
                    keyboardMapper.mapShiftedKey(keyState, code, false);
                }
            }
        }
        // Unlike the setters below, this releases modifiers after every call, not only after a
        // release.
        if (null != handle) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Passes enabled as the press or release of keyState's left shift; this setter and the three
     * after it drive a modifier key and never release modifiers afterwards.
     */
    @Override
    public final void setMouseEnabled(boolean enabled)
            throws RdplibException {
        if (App.DEBUG) {
        }
        keyState.leftShift(enabled);
    }

    /**
     * Passes enabled to keyState's left control, with no modifier release afterwards.
     */
    @Override
    public final void setRemoteFxEnabled(boolean enabled)
            throws RdplibException {
        if (App.DEBUG) {
        }
        keyState.leftControl(enabled);
    }

    /**
     * Passes enabled to keyState's left alt, with no modifier release afterwards.
     */
    @Override
    public final void setAudioRedirect(boolean enabled)
            throws RdplibException {
        if (App.DEBUG) {
        }
        keyState.leftAlt(enabled);
    }

    /**
     * Passes enabled to keyState's left windows key, with no modifier release afterwards.
     */
    @Override
    public final void setDriveRedirect(boolean enabled)
            throws RdplibException {
        if (App.DEBUG) {
        }
        keyState.leftWindowsKey(enabled);
    }

    /**
     * Presses or releases tab through keyState. From here on each setter follows one pattern:
     * after a release (false) with a handle present, soft-keyboard modifiers for the handle's
     * session are released, matching dispatchKeyEvent's release of the handle on key-up.
     */
    @Override
    public final void setMultiMonitor(boolean enabled)
            throws RdplibException {
        keyState.tab(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases the up arrow through keyState, then releases modifiers on false.
     */
    @Override
    public final void setFullScreen(boolean enabled)
            throws RdplibException {
        keyState.arrowUp(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f2 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setNumLockState(boolean enabled)
            throws RdplibException {
        keyState.f2(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f3 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setScrollLockState(boolean enabled)
            throws RdplibException {
        keyState.f3(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f4 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setCapsLockState(boolean enabled)
            throws RdplibException {
        keyState.f4(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f5 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setSmartCardRedirect(boolean enabled)
            throws RdplibException {
        keyState.f5(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f6 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setNlaEnabled(boolean enabled)
            throws RdplibException {
        keyState.f6(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases enter through keyState, then releases modifiers on false.
     */
    @Override
    public final void setTlsEnabled(boolean enabled)
            throws RdplibException {
        keyState.enter(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f7 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setKanaLockState(boolean enabled)
            throws RdplibException {
        keyState.f7(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f8 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setLeftCtrlState(boolean enabled)
            throws RdplibException {
        keyState.f8(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f9 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setRightCtrlState(boolean enabled)
            throws RdplibException {
        keyState.f9(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f10 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setLeftAltState(boolean enabled)
            throws RdplibException {
        keyState.f10(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f11 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setCompressionEnabled(boolean enabled)
            throws RdplibException {
        keyState.f11(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f12 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setClipboardSync(boolean enabled)
            throws RdplibException {
        keyState.f12(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases page up through keyState, then releases modifiers on false.
     */
    @Override
    public final void setPrinterRedirect(boolean enabled)
            throws RdplibException {
        keyState.pageUp(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases page down through keyState, then releases modifiers on false.
     */
    @Override
    public final void setWallpaper(boolean enabled)
            throws RdplibException {
        keyState.pageDown(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases home through keyState, then releases modifiers on false.
     */
    @Override
    public final void setWindowDrag(boolean enabled)
            throws RdplibException {
        keyState.home(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases end through keyState, then releases modifiers on false.
     */
    @Override
    public final void setThemeEnabled(boolean enabled)
            throws RdplibException {
        keyState.end(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases escape through keyState, then releases modifiers on false.
     */
    @Override
    public final void setAsusKeyState(boolean enabled)
            throws RdplibException {
        keyState.escape(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases the down arrow through keyState, then releases modifiers on false.
     */
    @Override
    public final void setFontSmoothing(boolean enabled)
            throws RdplibException {
        keyState.arrowDown(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases print screen through keyState, then releases modifiers on false.
     */
    @Override
    public final void setAutoReconnect(boolean enabled)
            throws RdplibException {
        keyState.printScreen(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Calls pause, which takes no press or release flag, and then always releases modifiers when a
     * handle exists, since there is no release call to wait for.
     */
    @Override
    public final void resetKeyState() throws RdplibException {
        keyState.pause();
        if (handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases the left arrow through keyState, then releases modifiers on false.
     */
    @Override
    public final void setBitmapCache(boolean enabled)
            throws RdplibException {
        keyState.arrowLeft(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases insert through keyState, then releases modifiers on false.
     */
    @Override
    public final void setGatewayEnabled(boolean enabled)
            throws RdplibException {
        keyState.insert(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases the right arrow through keyState, then releases modifiers on false.
     */
    @Override
    public final void setNetworkDetect(boolean enabled)
            throws RdplibException {
        keyState.arrowRight(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Presses or releases delete through keyState, then releases modifiers on false.
     */
    @Override
    public final void setConsoleMode(boolean enabled)
            throws RdplibException {
        keyState.delete(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Drives keyState.f1 with enabled as the key state, then releases modifiers on false.
     */
    @Override
    public final void setMenuAnimations(boolean enabled)
            throws RdplibException {
        keyState.f1(enabled);
        if (!enabled && handle != null) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }

    /**
     * Sends a complete space keystroke, press then release, and afterwards always releases
     * modifiers when a handle exists.
     */
    @Override
    public final void flushInput() throws RdplibException {
        keyState.space(true);
        keyState.space(false);
        if (null != handle) {
            SoftKeyboardManager.releaseModifierKeys(handle.session);
        }
    }
}
