package com.fenreto.android.rdpclient;

import android.view.MotionEvent;

import unnamed.CursorBounds;
import unnamed.DefaultTouchHandler;
import unnamed.Point;
import unnamed.RdpClientEngine2;

/**
 * Session view for API level 14 and later: besides hover and wheel, a mouse's buttons are passed
 * on. Mouse positions go through touchHandler's scroll listener, and the pressed buttons set
 * touchHandler's flags (primary = scrolling, secondary = zooming, tertiary = tapping), which its
 * detector sends to the engine.
 */
public class SessionViewApiLevel14 extends SessionViewApiLevel12 {

	public DefaultTouchHandler touchHandler;

	public SessionViewApiLevel14(final SessionActivity activity) {
		super(activity);
	}

	@Override
	void onHover(final float x, final float y) {
		touchHandler.scrollListener.onScroll(x, y);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
			return super.onTouchEvent(event);
		}

		touchHandler.scrollListener.onScroll(event.getX(), event.getY());

		int buttons;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			buttons = 0;
			break;
		default:
			buttons = event.getButtonState();
			// A touch pad click may come without any button state: it counts as the primary one.
			if (buttons == 0) {
				buttons = MotionEvent.BUTTON_PRIMARY;
			}
			break;
		}

		try {
			final RdpClientEngine2 engine = clientRef.get();
			if (engine != null) {
				// The button goes out at once, so the pointer is sent first rather than on the
				// next refresh tick.
				final CursorBounds bounds = engine.eventHandler;
				final Point position = bounds.getPosition();
				if (position.x != bounds.originX || position.y != bounds.originY) {
					bounds.originX = position.x;
					bounds.originY = position.y;
					engine.sendMouseEvent(position);
				}
			}
			touchHandler.scrolling = 0 != (buttons & MotionEvent.BUTTON_PRIMARY);
			touchHandler.zooming = 0 != (buttons & MotionEvent.BUTTON_SECONDARY);
			touchHandler.tapping = 0 != (buttons & MotionEvent.BUTTON_TERTIARY);
			touchHandler.detector.updateScrolling();
			touchHandler.detector.updateZooming();
			touchHandler.detector.updateTapping();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
