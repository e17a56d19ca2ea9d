package com.fenreto.android.rdpclient;

import android.view.InputDevice;
import android.view.MotionEvent;

import unnamed.RdpClientEngine2;

/**
 * Session view for API level 12 and later: a mouse moving over the view (hover) places the remote
 * pointer under it, and the mouse wheel scrolls the remote desktop.
 */
public class SessionViewApiLevel12 extends SessionView {

	public SessionViewApiLevel12(final SessionActivity activity) {
		super(activity);
	}

	@Override
	public boolean dispatchGenericMotionEvent(final MotionEvent event) {
		try {
			final int source = event.getSource();
			final int action = event.getActionMasked();

			// The low byte of the source holds the source class.
			if (((source & 0xff) == InputDevice.SOURCE_CLASS_POINTER) && (action == MotionEvent.ACTION_HOVER_MOVE)) {
				onHover(event.getX(), event.getY());
			}

			// Exact match, so a source that combines mouse with other bits is not handled here.
			if ((source == InputDevice.SOURCE_MOUSE) && (action == MotionEvent.ACTION_SCROLL)) {
				final RdpClientEngine2 engine = clientRef.get();
				if (engine != null) {
					// The vertical axis value is scaled by 30, so 1.0 sends a wheel delta of 30.
					engine.sendKeyCode(Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL) * 30));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exceptions are swallowed above so the default dispatch always runs.
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Moves the remote pointer to the view position; the view scrolls when the pointer moved.
	 */
	void onHover(final float x, final float y) {
		final RdpClientEngine2 engine = clientRef.get();
		// The engine is weakly held and may be gone, in which case the event is dropped.
		if (engine != null) {
			if (engine.eventHandler.moveTo(engine.viewport.toContentX(Math.round(x)), engine.viewport.toContentY(Math.round(y)))) {
				engine.viewport.adjustScroll(true);
			}
		}
	}
}
