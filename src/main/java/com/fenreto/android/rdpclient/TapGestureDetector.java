/*
 * Turns raw touch-down and touch-up calls into single click, double click and long press callbacks
 * by driving the State machine in transitionTo. onTouchDown and onTouchUp choose the next state
 * from the current one. transitionTo stores that state, runs its entry work, and schedules or
 * posts message 0 on the TapGestureHandler, which holds a reference to this detector. Each
 * transition first cancels any pending message 0, so at most one timer is outstanding. Subclasses
 * supply the on* callbacks that react to each state.
 */
package com.fenreto.android.rdpclient;

import unnamed.TapGestureHandler;

public abstract class TapGestureDetector {
    private static final int CLICK_TIMEOUT = 200;

    private static final int DOUBLE_CLICK_TIMEOUT = 200;

    private static final int LONG_PRESS_TIMEOUT = 1000;

    public boolean tapEnabled;
    public State state;
    public float lastClickX;
    public float lastClickY;
    public float pendingClickX;
    public float pendingClickY;

    public boolean doubleTapEnabled;

    /** Squared distance within which a second tap counts as a tap on the first position. */
    private final int touchSlopSquared;

    private float touchDownX;

    private float touchDownY;

    private final TapGestureHandler handler;

    public enum State {
        INITIAL, 
        RECEIVED_TOUCH_DOWN, 
        POSSIBLE_SINGLE_CLICK, 
        SINGLE_CLICK, 
        POSSIBLE_DOUBLE_CLICK, 
        DOUBLE_CLICK, 
        DRAGGING, 
        POSSIBLE_LONG_PRESS, 
        LONG_PRESS
    }

    public TapGestureDetector(int touchSlop) {
        tapEnabled = true;
        doubleTapEnabled = true;
        this.state = State.INITIAL;
        this.touchDownX = 0.0f;
        this.touchDownY = 0.0f;
        this.lastClickX = 0.0f;
        this.lastClickY = 0.0f;
        this.pendingClickX = 0.0f;
        this.pendingClickY = 0.0f;
        this.touchSlopSquared = touchSlop * touchSlop;
        this.handler = new TapGestureHandler(this);
    }

    public abstract void onReset();

    public abstract void onSingleClick();

    public abstract void onDoubleClick();

    public abstract void onLongPress();
    
    public abstract void onPossibleSingleClick();

    public abstract void onPossibleDoubleClick();

    public abstract void onPossibleLongPress();

    /**
     * Every state change goes through here. The old timer is dropped before the new state is
     * stored, so a timeout armed for an earlier state cannot fire into the new one.
     */
    public final void transitionTo(State stateTo) {
        if (App.DEBUG) {
            if ( App.DEBUG ) {
            	StringBuilder sb = new StringBuilder();
            	sb.append("state transition from ");
            	sb.append(this.state);
            	sb.append(" to ");
            	sb.append(stateTo);
            }
        }
        this.handler.removeMessages(0);
        this.state = stateTo;
        switch (stateTo) {
        case INITIAL: {
                onReset();
            break;
        }
        case RECEIVED_TOUCH_DOWN: {
            // Records the first touch position so that a second touch can later be compared
            // against it.
            this.lastClickX = this.touchDownX;
            this.lastClickY = this.touchDownY;
            if ( App.DEBUG ) {
            	
            }
            this.handler.sendEmptyMessageDelayed(0, CLICK_TIMEOUT);
            break;
        }
        case SINGLE_CLICK: {
            if ( App.DEBUG ) {
            	
            }
            // Posts message 0 at once instead of after a delay, so the handler acts on the next
            // loop turn rather than after a timeout.
            this.handler.sendEmptyMessage(0);
            onSingleClick();
            break;
        }
        case POSSIBLE_DOUBLE_CLICK: {
            float deltaX = this.touchDownX - this.lastClickX;
            float deltaY = this.touchDownY - this.lastClickY;
            // Comparing squared distances avoids a square root. With slop 10 (squared 100) and a
            // first tap at (50,50), a second tap at (56,58) gives 36+64=100, so the click stays at
            // (50,50). A second tap at (57,58) gives 113, so the new position is used.
            if (deltaX * deltaX + deltaY * deltaY <= this.touchSlopSquared) {
                this.pendingClickX = this.lastClickX;
                this.pendingClickY = this.lastClickY;
            }
            else {
                this.pendingClickX = this.touchDownX;
                this.pendingClickY = this.touchDownY;
            }
            if ( App.DEBUG ) {
            	
            }
            this.handler.sendEmptyMessageDelayed(0, 200L);
            this.onPossibleDoubleClick();
            break;
        }
        case DOUBLE_CLICK: {
            if ( App.DEBUG ) {

            }
            this.handler.sendEmptyMessage(0);
            this.onDoubleClick();
            break;
        }
        case DRAGGING: {
            // Entering this state arms no timer; onTouchUp returns it to INITIAL.
            break;
        }
        case POSSIBLE_LONG_PRESS: {
            this.onPossibleLongPress();
            if ( App.DEBUG ) {
            	
            }
            this.handler.sendEmptyMessageDelayed(0, 800L);
            break;
        }
        case LONG_PRESS: {
            if ( App.DEBUG ) {
            	
            }
            this.handler.sendEmptyMessage(0);
            this.onLongPress();
            break;
        }
        case POSSIBLE_SINGLE_CLICK: {
            this.onPossibleSingleClick();
            if ( App.DEBUG ) {
            	
            }
            this.handler.sendEmptyMessageDelayed(0, 200L);
            break;
        }
        }
    }

    /**
     * The position is stored even in states that ignore the touch, so the next transition reads
     * the latest coordinates. Only INITIAL and POSSIBLE_SINGLE_CLICK react to a touch-down.
     */
    final void onTouchDown(float x, float y) {
        this.touchDownX = x;
        this.touchDownY = y;
        switch (this.state) {
        case INITIAL: {
            this.transitionTo(State.RECEIVED_TOUCH_DOWN);
            break;
        }
        case POSSIBLE_SINGLE_CLICK: {
            this.transitionTo(State.POSSIBLE_DOUBLE_CLICK);
            break;
        }
        default:
            break;
       }
    }

    final void onTouchUp() {
        switch (this.state) {
            case RECEIVED_TOUCH_DOWN: {
                this.transitionTo(State.POSSIBLE_SINGLE_CLICK);
            	break;
            }
            case POSSIBLE_DOUBLE_CLICK: {
                this.transitionTo(State.DOUBLE_CLICK);
            	break;
            }
            // There is no break here: DRAGGING falls through and, like POSSIBLE_LONG_PRESS, ends
            // the gesture by returning to INITIAL, which calls onReset.
            case DRAGGING: {
            }
            case POSSIBLE_LONG_PRESS: {
                this.transitionTo(State.INITIAL);
            	break;
           }
            default:
            	break;
        }
    }
    
}
