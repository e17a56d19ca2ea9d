/*
 * Translates three keys into the gesture flags inherited from TouchGestureState. It notifies the
 * detector only when a flag actually changes, so repeated key-down events cause no extra updates.
 * The D-pad center key is handled from any source. The menu and back keys are handled only when
 * KeyEventReflection reports a mouse source, and otherwise are left unconsumed. The enabled flag
 * swaps which of scrolling and zooming the center and back keys drive.
 */
package unnamed;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.fenreto.rdplib.RdplibException;

import java.lang.reflect.InvocationTargetException;

public final class KeyNavigationHandler extends TouchGestureState
{

	public KeyNavigationHandler() {
		super(false);
	}

	public KeyNavigationHandler(boolean inputContext) {
		super(inputContext);
	}

	/**
	 * Maps the D-pad center key and the mouse-sourced back and menu keys onto
	 * the scrolling, zooming and tapping gesture states.
	 *
	 * @return true if the key was consumed
	 */
	public boolean handleKey(KeyEvent keyEvent, boolean down) throws RdplibException, IllegalAccessException,
			InterruptedException, InvocationTargetException {
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (!enabled) {
				if (down != scrolling) {
					scrolling = down;
					detector.updateScrolling();
				}
			} else {
			if (down != zooming) {
				zooming = down;
				detector.updateZooming();
				}
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (InputDevice.SOURCE_MOUSE != KeyEventReflection.getSource(keyEvent))
				return false;
			if (down != tapping) {
				tapping = down;
				detector.updateTapping();
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (InputDevice.SOURCE_MOUSE != KeyEventReflection.getSource(keyEvent))
				return false;
			if (!enabled) {
				if (down != zooming) {
					zooming = down;
					detector.updateZooming();
				}
			} else {
				if (down != scrolling) {
					scrolling = down;
					detector.updateScrolling();
				}
			}
			return true;
		}
		return false;
	}
}
