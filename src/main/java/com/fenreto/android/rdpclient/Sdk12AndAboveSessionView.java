/*
 * Extends SessionView to handle generic motion events from a mouse or other pointer. Hover
 * movement clears the pan offset and moves the remote pointer to the hovered point. Mouse wheel
 * movement is passed to the engine as a scaled value. After that, every event continues to the
 * default dispatch.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import unnamed.MotionEventUtils;
import unnamed.PointerHandler;
import unnamed.RdpClientEngine;

public class Sdk12AndAboveSessionView extends SessionView {

    public Sdk12AndAboveSessionView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        try {
            if (App.debugLogging) Log.v("RemoteViewerApp", "Sdk12AndAboveSessionView.dispatchGenericMotionEvent: event=" + event.toString());
            final int source = MotionEventUtils.getSource(event);
            final int action = event.getAction();

            // The low byte of the source holds the source class.
            if (((source & 0xff) == InputDevice.SOURCE_CLASS_POINTER) && (action == MotionEvent.ACTION_HOVER_MOVE)) {
                setPanOffset(0, 0);
                RdpClientEngine engine = (RdpClientEngine) engineRef.get();
                if (engine != null) {
                    PointerHandler pointerHandler = engine.session.pointerHandler;
                    // toRemoteX and toRemoteY map view coordinates to remote ones. The cursor view
                    // is redrawn only when moveTo returns true.
                    if (pointerHandler.moveTo(engine.toRemoteX(Math.round(event.getX())), engine.toRemoteY(Math.round(event.getY())))) {
                        pointerHandler.cursorView.refresh(true);
                    }
                }
            }
            
            if ((source == InputDevice.SOURCE_MOUSE) && (action == MotionEvent.ACTION_SCROLL)) {
                float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                RdpClientEngine engine = (RdpClientEngine) engineRef.get();
                if (engine != null) {
                    // Scales the wheel axis by 30, so a value of 1.0 sends 30 and -0.5 sends -15.
                    engine.sendKeyCode(Math.round(v * 30));
                }
            }
        } catch(Exception e) { e.printStackTrace(); }

        return super.dispatchGenericMotionEvent(event);
    }
}
