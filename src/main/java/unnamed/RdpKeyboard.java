/*
 * Turns keyboard actions into press and release events on the engine returned by
 * this.holder.get(), with one sendKeyEvent(scanCode, flags) call per event. Flags are 0 for a
 * press and 32768 (0x8000) for a release, plus 256 (0x100) for extended keys, so 33024 is an
 * extended release. Shift, control and alt keep hold counts so that nested presses send a single
 * press and a single release. The navigation keys and slash read the shift counts to lift held
 * shifts around their own event. Each event looks up the engine again and is skipped when it is
 * null, while the counts still change.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Интерфейс для ввода данных в RDP сеанс.
 */
public final class RdpKeyboard extends KeySenderHolder {
	/* Левый шифт */
	private int leftShiftCount = 0;
	/* Правый шифт */
	private int rightShiftCount = 0;
	/* Левый контрол */
	private int leftControlCount = 0;
	/* Правый контрол */
	public int rightControlCount = 0;
	/* Левый альт */
	private int leftAltCount = 0;
	/* Правый альт */
	private int rightAltCount = 0;

	/* Состояние движка, запомненное при нажатии клавиши в sendKey */
	private boolean capsLockSaved = false;

	/** 
	 * Событие бэкспейса.
     *
	 * @param  vl   значение события.
	 */
	public final void backspace(boolean vl) throws RdplibException {
		// Not counted: each true sends the backspace press with flags 0 and each false sends its
		// release with 32768, so repeated presses all reach the engine.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x0e, 0);
			}
		} else {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x0e, 32768);
			}
		}
	}

	/** 
	 * Событие таба.
     *
	 * @param  vl   значение события.
	 */
	public final void tab(boolean vl) throws RdplibException {
		// Tab follows the same uncounted pattern as backspace, with scan code 0x0f.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x0f, 0);
			}
		} else {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x0f, 32768);
			}
		}
	}

	/** 
	 * Событие капса.
     *
	 * @param  vl   значение события.
	 */
	public final void capsLock(boolean vl, boolean virtual) throws RdplibException {
		// The press also flips engine.fullScreen unless virtual is true, and the release never
		// touches it, so a non-virtual press and release pair flips the flag exactly once.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x3a, 0);
			}
			// sendKey always passes virtual = false, so each of its caps lock taps flips
			// fullScreen, and sendKey later reads that flag back.
			if (!virtual) {
				RdpClientEngine engine3 = this.holder.get();
				if (engine3 != null) {
					engine3.fullScreen = !engine3.fullScreen;
				}
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x3a, 32768);
			}
		}
	}

	/** 
	 * Событие энтера.
     *
	 * @param  vl   значение события.
	 */
	public final void enter(boolean vl) throws RdplibException {
		// Enter is uncounted, with a plain 0x1c press and a 32768 release.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x1c, 0);
			}
		} else {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x1c, 32768);
			}
		}
	}

	/** 
	 * Событие нажатие левого шифта.
     *
	 * @param  vl   значение события.
	 */
	public final void leftShift(boolean vl) throws RdplibException {
		if (vl) {
			// The press event goes out only when the count changes from 0 to 1. For example, two
			// leftShift(true) calls send one press and leave the count at 2.
			if (this.leftShiftCount == 0) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 0);
				}
			}
			// The count rises even when the engine is null. If sendKeyEvent throws, this line is
			// never reached and the count stays 0.
			this.leftShiftCount++;
		} else {
			// Only the change from 1 to 0 sends a release. A release with the count at 0 sends
			// nothing and leaves the count at 0.
			if (1 == this.leftShiftCount) {
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x2a, 32768);
				}
			}
			if (this.leftShiftCount > 0) {
				this.leftShiftCount--;
			}
		}
	}

	/** 
	 * Событие нажатие правого шифта.
     *
	 * @param  vl   значение события.
	 */
	public final void rightShift(boolean vl) throws RdplibException {
		// Counted the same way as leftShift but with scan code 0x36. The left and right counts are
		// independent, and releaseShifts, restoreShifts, slash and printScreen read both of them.
		if (vl) {
			if (this.rightShiftCount == 0) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x36, 0);
				}
			}
			this.rightShiftCount++;
		} else {
			if (1 == this.rightShiftCount) {
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x36, 32768);
				}
			}
			if (this.rightShiftCount > 0) {
				this.rightShiftCount--;
			}
		}
	}

	/** 
	 * Событие нажатие левого контрола.
     *
	 * @param  vl   значение события.
	 */
	public final void leftControl(boolean vl) throws RdplibException {
		// Counted like the shift keys. printScreen and pause read this count to choose their event
		// sequences.
		if (vl) {
			if (this.leftControlCount == 0) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x1d, 0);
				}
			}
			this.leftControlCount++;
		} else {
			if (1 == this.leftControlCount) {
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x1d, 32768);
				}
			}
			if (this.leftControlCount > 0) {
				this.leftControlCount--;
			}
		}
	}

	/** 
	 * Событие нажатие левого альта.
     *
	 * @param  vl   значение события.
	 */
	public final void leftAlt(boolean vl) throws RdplibException {
		// Counted like the shift keys. sendKeyWithModifiers reaches this method from two mask
		// bits, and the count absorbs the resulting double press.
		if (vl) {
			if (this.leftAltCount == 0) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x38, 0);
				}
			}
			this.leftAltCount++;
		} else {
			if (1 == this.leftAltCount) {
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x38, 32768);
				}
			}
			if (this.leftAltCount > 0) {
				this.leftAltCount--;
			}
		}
	}

	/** 
	 * Событие нажатия пробела.
     *
	 * @param  vl   значение события.
	 */
	public final void space(boolean vl) throws RdplibException {
		// Space is uncounted, with a plain 0x39 press and a 32768 release.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x39, 0);
			}
		} else {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x39, 32768);
			}
		}
	}

	/** 
	 * Событие нажатие правого альта.
     *
	 * @param  vl   значение события.
	 */
	public final void rightAlt(boolean vl) throws RdplibException {
		// Right alt shares scan code 0x38 with left alt and is told apart only by the 256 extended
		// bit, so its release is 33024 = 32768 + 256. Its count is kept separately from
		// leftAltCount.
		if (vl) {
			if (this.rightAltCount == 0) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x38, 256);
				}
			}
			this.rightAltCount++;
		} else {
			if (1 == this.rightAltCount) {
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x38, 33024);
				}
			}
			if (this.rightAltCount > 0) {
				this.rightAltCount--;
			}
		}
	}

	/**
	 * Отпускание нажатых шифтов. 
	 */
	private void releaseShifts() throws RdplibException {
		
		// Lifts each shift that the counts show as held, using extended releases (33024), so the
		// key event that follows goes out with no shift down. The releases are skipped when
		// smartSizing is true. A null engine passes the check, but then no event is sent. The
		// counts are left unchanged so that restoreShifts can read the same state afterwards.
		if ( (this.leftShiftCount > 0) && (this.rightShiftCount > 0) ) {
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? !engineCheck.smartSizing : true ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 33024);
				}
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x36, 33024);
				}
			}
		} else if ( (this.leftShiftCount > 0) ) {
			
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? !engineCheck.smartSizing : true ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 33024);
				}
			}
		} else if ( (this.rightShiftCount > 0) ) {
			
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? !engineCheck.smartSizing : true ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x36, 33024);
				}
			}
		} else {
			// When no shift is held and smartSizing is true, this branch sends an extended left
			// shift press (0x2a, 256) instead. The last branch of restoreShifts sends the matching
			// release (0x2a, 33024).
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? engineCheck.smartSizing : false ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 256);
				}
			}
		}
	}

	
	/**
	 * Последующее восстановление нажатых шифтов.
	 */
	private void restoreShifts() throws RdplibException {
		// Undoes releaseShifts only when the counts and smartSizing are the same as they were at
		// release time. With both shifts held it presses right (0x36) before left (0x2a), the
		// reverse of the release order. For example, with leftShiftCount 1, rightShiftCount 0 and
		// smartSizing false, releaseShifts sends (0x2a, 33024) and this method sends (0x2a, 256).
		if ( (this.leftShiftCount > 0) && (this.rightShiftCount > 0) ) {
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? !engineCheck.smartSizing : true ) {
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x36, 256);
				}
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 256);
				}
			}
		} else if ( (this.leftShiftCount > 0) ) {
			
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? !engineCheck.smartSizing : true ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 256);
				}
			}
		} else if ( (this.rightShiftCount > 0) ) {
			
			RdpClientEngine engineCheck = this.holder.get();
			if ( (engineCheck != null) ? !engineCheck.smartSizing : true ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x36, 256);
				}
			}
		} else {
			RdpClientEngine engineCheck = this.holder.get();
			if ((engineCheck != null) ? engineCheck.smartSizing : false ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 33024);
				}
			}
		}
	}

	
	/** 
	 * Событие вставки.
     *
	 * @param  vl   значение события.
	 */
	public final void insert(boolean vl) throws RdplibException {
		
		// On press, held shifts are released first and then the extended key press is sent. On
		// release, the extended key release is sent first and then the shifts are restored.
		// Swapping either pair would send the key event while shifts are still down. The counts
		// are read again on release, so a shift change in between alters what restoreShifts sends.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x52, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x52, 33024);
			}
			restoreShifts();
		}
    }

	/** 
	 * Событие удаление.
     *
	 * @param  vl   значение события.
	 */
	public final void delete(boolean vl) throws RdplibException {
		// Delete follows insert's pattern with extended scan code 0x53.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x53, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x53, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие стрелка влево.
     *
	 * @param  vl   значение события.
	 */
	public final void arrowLeft(boolean vl) throws RdplibException {
		// Left arrow follows insert's pattern with extended scan code 0x4b.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x4b, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x4b, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие хоума.
     *
	 * @param  vl   значение события.
	 */
	public final void home(boolean vl) throws RdplibException {
		// Home follows insert's pattern with extended scan code 0x47.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x47, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x47, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие энда.
     *
	 * @param  vl   значение события.
	 */
	public final void end(boolean vl) throws RdplibException {
		// End follows insert's pattern with extended scan code 0x4f.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x4f, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x4f, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие стрелка вверх.
     *
	 * @param  vl   значение события.
	 */
	public final void arrowUp(boolean vl) throws RdplibException {
		// Up arrow follows insert's pattern with extended scan code 0x48.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x48, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x48, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие стрелка вниз.
     *
	 * @param  vl   значение события.
	 */
	public final void arrowDown(boolean vl) throws RdplibException {
		// Down arrow follows insert's pattern with extended scan code 0x50.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x50, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x50, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие пейджап.
     *
	 * @param  vl   значение события.
	 */
	public final void pageUp(boolean vl) throws RdplibException {
		// Page up follows insert's pattern with extended scan code 0x49.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x49, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x49, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие пейдждаун.
     *
	 * @param  vl   значение события.
	 */
	public final void pageDown(boolean vl) throws RdplibException {
		// Page down follows insert's pattern with extended scan code 0x51.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x51, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x51, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие стрелка вправо.
     *
	 * @param  vl   значение события.
	 */
	public final void arrowRight(boolean vl) throws RdplibException {
		// Right arrow follows insert's pattern with extended scan code 0x4d.
		if (vl) {
			
			releaseShifts();
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x4d, 256);
			}
		} else {
			
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x4d, 33024);
			}
			restoreShifts();
		}
	}

	/** 
	 * Событие /.
     *
	 * @param  vl   значение события.
	 */
	public final void slash(boolean vl) throws RdplibException {
		
		if (vl) {
			
			// Lifts held shifts the same way releaseShifts does but without the smartSizing check,
			// so the lift always happens whenever a count is above 0. With no shift held, nothing
			// is sent before the key.
			if ( (this.leftShiftCount > 0) && (this.rightShiftCount > 0) ) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 33024);
				}
				RdpClientEngine engine3 = this.holder.get();
				if (engine3 != null) {
					engine3.sendKeyEvent(0x36, 33024);
				}
			} else if ( (this.leftShiftCount > 0) ) {
				
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 33024);
				}
			} else if ( (this.rightShiftCount > 0) ) {
				
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x36, 33024);
				}
			}
			// Slash is sent as the extended 0x35 (flag 256), not as a plain scan code.
			RdpClientEngine engine4 = this.holder.get();
			if (engine4 != null) {
				engine4.sendKeyEvent(0x35, 256);
			}
		} else {
			
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x35, 33024);
			}
			// The shifts are re-pressed only after the key release, right before left when both
			// are held. This mirrors the release order of the press branch.
			if ( (this.leftShiftCount > 0) && (this.rightShiftCount > 0) ) {
				RdpClientEngine engine3 = this.holder.get();
				if (engine3 != null) {
					engine3.sendKeyEvent(0x36, 256);
				}
				RdpClientEngine engine4 = this.holder.get();
				if (engine4 != null) {
					engine4.sendKeyEvent(0x2a, 256);
				}
			} else if ( (this.leftShiftCount > 0) ) {
				
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x2a, 256);
				}
			} else if ( (this.rightShiftCount > 0) ) {
				
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x36, 256);
				}
			}
		}
	}

	/** 
	 * Событие нумик умножить.
     *
	 * @param  vl   значение события.
	 */
	public final void keypadMultiply(boolean vl) throws RdplibException {
		// Uses the plain, non-extended 0x37 with flags 0 and 32768. printScreen sends the same
		// scan code with the 256 extended bit set.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x37, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x37, 32768);
			}
		}
	}

	/** 
	 * Событие нумик минус.
     *
	 * @param  vl   значение события.
	 */
	public final void keypadMinus(boolean vl) throws RdplibException {
		// Keypad minus is plain 0x4a with no shift handling, unlike slash.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x4a, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x4a, 32768);
			}
		}
	}

	/** 
	 * Событие экскейпа.
     *
	 * @param  vl   значение события.
	 */
	public final void escape(boolean vl) throws RdplibException {
		// Escape is uncounted, using 0x01 with flags 0 and 32768.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x01, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x01, 32768);
			}
		}
	}

	/** 
	 * Событие ф1.
     *
	 * @param  vl   значение события.
	 */
	public final void f1(boolean vl) throws RdplibException {
		// F1 to F10 use consecutive scan codes 0x3b to 0x44, each as an uncounted plain press and
		// release.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x3b, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x3b, 32768);
			}
		}
	}

	/** 
	 * Событие ф2.
     *
	 * @param  vl   значение события.
	 */
	public final void f2(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x3c, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x3c, 32768);
			}
		}
	}

	/** 
	 * Событие ф3.
     *
	 * @param  vl   значение события.
	 */
	public final void f3(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x3d, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x3d, 32768);
			}
		}
	}

	/** 
	 * Событие ф4.
     *
	 * @param  vl   значение события.
	 */
	public final void f4(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x3e, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x3e, 32768);
			}
		}
	}

	/** 
	 * Событие ф5.
     *
	 * @param  vl   значение события.
	 */
	public final void f5(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x3f, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x3f, 32768);
			}
		}
	}

	/** 
	 * Событие ф6.
     *
	 * @param  vl   значение события.
	 */
	public final void f6(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x40, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x40, 32768);
			}
		}
	}

	/** 
	 * Событие ф7.
     *
	 * @param  vl   значение события.
	 */
	public final void f7(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x41, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x41, 32768);
			}
		}
	}

	/** 
	 * Событие ф8.
     *
	 * @param  vl   значение события.
	 */
	public final void f8(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x42, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x42, 32768);
			}
		}
	}

	/** 
	 * Событие ф9.
     *
	 * @param  vl   значение события.
	 */
	public final void f9(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x43, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x43, 32768);
			}
		}
	}

	/** 
	 * Событие ф10.
     *
	 * @param  vl   значение события.
	 */
	public final void f10(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x44, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x44, 32768);
			}
		}
	}

	/** 
	 * Событие ф11.
     *
	 * @param  vl   значение события.
	 */
	public final void f11(boolean vl) throws RdplibException {
		// F11 and F12 do not continue from F10's 0x44; they use 0x57 and 0x58.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x57, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x57, 32768);
			}
		}
	}

	/** 
	 * Событие ф12.
     *
	 * @param  vl   значение события.
	 */
	public final void f12(boolean vl) throws RdplibException {
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x58, 0);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x58, 32768);
			}
		}
	}

	/** 
	 * Событие принтскрин.
     *
	 * @param  vl   значение события.
	 */
	public final void printScreen(boolean vl) throws RdplibException {
		if (vl) {
			
			// Picks the sequence from the modifier counts, tested in order. Any control plus any
			// shift sends a lone extended 0x37. Otherwise, any alt sends a lone extended 0x54.
			// Otherwise, an extended 0x2a press is followed by an extended 0x37 press.
			if (((leftControlCount > 0) || (rightControlCount > 0)) && ((leftShiftCount > 0) || (rightShiftCount > 0))){
				RdpClientEngine engine= this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x37, 256);
				}
			//Alt + PrintScr 
			} else if ((leftAltCount > 0) || (rightAltCount > 0)) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x54, 256);
				}
			} else {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x2a, 256);
				}
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x37, 256);
				}
			}
		} else {
			
			// The release branch tests the counts again instead of remembering which press branch
			// ran. A modifier change between press and release can therefore release a different
			// code than the one pressed.
			if (((leftControlCount > 0) || (rightControlCount > 0)) && ((leftShiftCount > 0) || (rightShiftCount > 0))) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x37, 33024);
				}
			//Alt + PrintScr 
			} else if ((leftAltCount > 0) || (rightAltCount > 0)) {
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x54, 33024);
				}
			} else {
				// The two-event release runs in the reverse order of the press: 0x37 first, then
				// 0x2a.
				RdpClientEngine engine = this.holder.get();
				if (engine != null) {
					engine.sendKeyEvent(0x37, 33024);
				}
				RdpClientEngine engine2 = this.holder.get();
				if (engine2 != null) {
					engine2.sendKeyEvent(0x2a, 33024);
				}
			}
		}
	}

	/** 
	 * Событие паузы.
	 */
	public final void pause() throws RdplibException {
		// Takes no press or release argument and sends a complete press-and-release sequence on
		// every call. With any control count above 0, it sends an extended 0x46 press and release.
		// Otherwise it sends four events: 0x1d with 512 (0x200), 0x45 press, 0x1d with 32768 |
		// 0x200 = 33280, then 0x45 release.
		if ((leftControlCount > 0) || (rightControlCount > 0)) {
			
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x46, 256);
			}
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x46, 33024);
			}
		} else {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x1d, 512);
			}
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x45, 0);
			}
			RdpClientEngine engine3 = this.holder.get();
			if (engine3 != null) {
				engine3.sendKeyEvent(0x1d, 32768 | 0x200);
			}
			RdpClientEngine engine4 = this.holder.get();
			if (engine4 != null) {
				engine4.sendKeyEvent(0x45, 32768);
			}
		}
	}

	/** 
	 * Событие нажатие левой виндовой кнопки.
     *
	 * @param  vl   значение события.
	 */
	public final void leftWindowsKey(boolean vl) throws RdplibException {
		// Unlike shift, control and alt, this key is not counted. Every true sends an extended
		// 0x5b press and every false sends an extended release.
		if (vl) {
			RdpClientEngine engine = this.holder.get();
			if (engine != null) {
				engine.sendKeyEvent(0x5b, 256);
			}
		} else {
			RdpClientEngine engine2 = this.holder.get();
			if (engine2 != null) {
				engine2.sendKeyEvent(0x5b, 33024);
			}
		}
	}

	/**
	 * Sends one raw scan code with no modifiers and taps caps lock around it, depending on
	 * engine.fullScreen.
	 */
	public final void sendKey(int code, boolean down) throws RdplibException {
		if (down) {
			RdpClientEngine engine = this.holder.get();
			// On press, the fullScreen flag is saved. When it is false, a non-virtual caps lock
			// press and release are sent, and because capsLock's press flips fullScreen, the flag
			// becomes true. A null engine counts as false, so the tap is attempted but all of its
			// events are skipped.
			this.capsLockSaved = ((engine != null) ? engine.fullScreen : false);
			if (!this.capsLockSaved) {
				capsLock(true, false);
				capsLock(false, false);
			}
		}
		// A keyCode of 0 sets no mask bits, so sendKeyWithModifiers sends only this code's own
		// press or release.
		int keyCode = 0;
		sendKeyWithModifiers(code, keyCode, down);
		// The release uses capsLockSaved from the last press, not a fresh read. If that value was
		// false, a second tap flips fullScreen back. A release with no earlier press sees the
		// initial false and still taps.
		if (!down&&!this.capsLockSaved) {
			capsLock(true, false);
			capsLock(false, false);
	    }
	}
	
	/**
	 * On press, applies the modifiers named in the keyCode mask, sends the code's press, then
	 * releases those modifiers again, all in one call. On release, it sends only the code's
	 * release with flag 32768. The mask bits are 0x01 left shift, 0x08 right shift, 0x02 left
	 * control, 0x10 and 0x04 both left alt, and 0x20 right alt.
	 */
	public final void sendKeyWithModifiers(int code, int keyCode, boolean down) throws RdplibException {
		if (down) {
			
			if (0 != (keyCode & 0x01)) {
				leftShift(true);
			}
			if (0 != (keyCode & 0x08)) {
				rightShift(true);
			}
			if (0 != (keyCode & 0x02)) {
				leftControl(true);
			}
			if (0 != (keyCode & 0x10)) {
				leftAlt(true);
			}
			// If both 0x10 and 0x04 are set, leftAltCount goes from 0 to 2 with one press event.
			// The two releases below take it from 2 to 1 to 0 with one release event.
			if (0 != (keyCode & 0x04)) {
				leftAlt(true);
			}
			if (0 != (keyCode & 0x20)) {
				rightAlt(true);
			}
		}
		if (down) {
			RdpClientEngine engine5 = this.holder.get();
			if (engine5 != null) {
				// Here the code is sent with flags 0, so callers that need an extended key must
				// get there another way; sendKeyWithModifiers never adds the 256 bit.
				engine5.sendKeyEvent(code, 0);
			}
		} else {
			RdpClientEngine engine6 = this.holder.get();
			if (engine6 != null) {
				engine6.sendKeyEvent(code, 32768);
			}
		}
		// Modifiers come off right after the key press, before the caller's own release, and in
		// the same order they went on. A modifier the user already holds has a count above 0, so
		// these calls only change its count. For example, leftShiftCount 1 goes to 2 and back to 1
		// with no events sent.
		if (down) {
			
			if (0 != (keyCode & 0x01)) {
				leftShift(false);
			}
			if (0 != (keyCode & 0x08)) {
				rightShift(false);
			}
			if (0 != (keyCode & 0x02)) {
				leftControl(false);
			}
			if (0 != (keyCode & 0x10)) {
				leftAlt(false);
			}
			if (0 != (keyCode & 0x04)) {
				leftAlt(false);
			}
			if (0 != (keyCode & 0x20)) {
				rightAlt(false);
			}
		}
	}
}
