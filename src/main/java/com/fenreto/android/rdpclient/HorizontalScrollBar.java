/*
 * Turns horizontal drags on this view into left or right arrow key taps, one tap for every 50
 * pixels of travel. The taps go through the RdpKeyboard set by setInput. ACTION_DOWN records the
 * anchor x. Each ACTION_MOVE sends whole steps and shifts the anchor, so any leftover distance
 * carries into the next move.
 */
package com.fenreto.android.rdpclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenreto.rdplib.RdplibException;

import unnamed.RdpKeyboard;

/**
 * A horizontal scroll bar that turns drags into discrete left/right steps (arrow-key presses).
 */
public class HorizontalScrollBar extends View  {

    private RdpKeyboard input;
    private int lastX;

    public HorizontalScrollBar(Context context, AttributeSet set) {
        super(context, set);
        lastX = 0;
    }

    /**
     * Must be called before a drag covers 50 pixels, because the move handler uses input without a
     * null check.
     */
    final void setInput(RdpKeyboard scrollInput) {
        input = scrollInput;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            final int x = (int) event.getX();
            lastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            int currentX = (int) event.getX();
            int move = currentX - lastX;

            try {
                boolean right = move > 0;
                move = Math.abs(move);
                int delta = 50;
                // Example: with the anchor at 0 and the finger at 130, this gives two right taps
                // and a remainder of 30, so the anchor becomes 100. Going left from 200 to 70 also
                // gives two taps and an anchor of 100.
                int loops = move / delta;
                if (loops > 0) {
                    lastX = currentX;
                    int remainder = move % delta;
                    for (int i = 0; i < loops; ++i) {
                        if (right) {
                            input.arrowRight(true);
                            input.arrowRight(false);
                            lastX = currentX - remainder;
                        } else {
                            input.arrowLeft(true);
                            input.arrowLeft(false);
                            lastX = currentX + remainder;
                        }
                    }
                }
            } catch (RdplibException e) {
                e.printStackTrace();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }

        return true;
    }
}
