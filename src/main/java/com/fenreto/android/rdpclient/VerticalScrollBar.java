/*
 * Turns vertical drags on this view into values passed to the engine's sendKeyCode. Each movement
 * past 15 pixels sends that distance negated and doubled, and lifting the finger sends whatever
 * distance is left.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import unnamed.RdpClientEngine;

public class VerticalScrollBar extends View {

    /**
     * Held weakly, so this view does not keep the engine alive, and a cleared reference just skips
     * sending. setRdpClientEngine must run before touches arrive.
     */
    private WeakReference<RdpClientEngine> engineRef;
    private int lastY;

    public VerticalScrollBar(Context context, AttributeSet set) {
        super(context, set);
        lastY = 0;
    }

    public void setRdpClientEngine(RdpClientEngine engine) {
        engineRef = new WeakReference<RdpClientEngine>(engine);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try
        {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            final int y = (int) event.getY();
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int currentY = (int) event.getY();
            int move = currentY - lastY;
            int threshold = 15;

            // Example: dragging from 100 to 120 is past the threshold and sends -40. A 10 pixel
            // drag sends nothing until release.
            if (Math.abs(move) > threshold) {
                lastY = currentY;
                RdpClientEngine engine = engineRef.get();
                if (engine != null)
                    engine.sendKeyCode(-move << 1);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Sends the remaining distance even when it is under the threshold or zero.
            currentY = (int) event.getY();
            move = currentY - lastY;
            lastY = currentY;
            RdpClientEngine engine = engineRef.get();
            if (engine != null)
                engine.sendKeyCode(-move << 1);
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
        }catch(Exception e) { e.printStackTrace(); }


        return true;
    }
}
