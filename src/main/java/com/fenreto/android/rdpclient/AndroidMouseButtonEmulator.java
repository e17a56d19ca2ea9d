/*
 * Turns touch, timer and trackball events into left and right mouse button states sent to the RDP
 * engine. One state machine in mState reacts to each event. Each transition cancels any pending
 * timer and may start a new one through SessionView, tagged with a fresh id, so timer messages
 * with an older id are ignored. Each handler copies the button flags, lets its switch change them,
 * and ends with updateMouseButtonState, which sends only the buttons that changed. Touch positions
 * are read only to test right-click movement; no pointer moves are sent here.
 */
package com.fenreto.android.rdpclient;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.fenreto.rdplib.RdpClientEngine;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

import junit.framework.Assert;

class AndroidMouseButtonEmulator {
	
	private final SessionView mSessionView;
	private final RdpClientEngine mRdpClientEngine;
	
	private State mState = State.INITIAL;
	/**
	 * These are the button states last sent to the engine. updateMouseButtonState compares against
	 * them so each change is sent once.
	 */
	private boolean mLeftMouseDown = false;
    private boolean mRightMouseDown = false;
    
    /**
     * cancelTimer runs before every startTimer, so the first timer started gets id 0.
     */
    private int mCurrentTimer = Integer.MAX_VALUE; // So that the first call to "cancelTimer" will wrap this back to 0.
	
	
	private static final int T1 = 300; // The time  it takes to transition from a left button up to left button down and left button up.
	private static final int T2 = 200; // The maximum time to wait for a second touch.
	private static final int T3 = 1000; // The time it takes when you press and don't move for a right button down state.
	/**
	 * A zero delay is used by states that only press or release a button and move on when their
	 * timer message arrives.
	 */
	private static final int P1 = 0;
	/**
	 * This is the squared distance in pixels. For example, a move of (10, 10) gives 200 and keeps
	 * the right-click wait, while (11, 10) gives 221 and abandons it.
	 */
	private static final int MAX_RIGHT_CLICK_MOVE_DISTANCE_SQUARED = 200;
		
	// The last screen coordinates where the user touched down.
	private final Point mLastTouchDown = new Point();
	
	/**
	 * Reading the transitions: STATE_2 is a fresh touch waiting T1, STATE_8 is a finger held past
	 * T1 waiting for a right click, and STATE_6 is the second press of a double click.
	 */
	enum State {
		INITIAL, // State 1.
		STATE_2,
		SINGLE_CLICK,
		POSSIBLE_DOUBLE_CLICK, // State 4.
		DOUBLE_CLICK,
		STATE_6,
		DRAGGING,
		STATE_8,
		RIGHT_CLICK,
		POSSIBLE_SINGLE_CLICK,
		TRACKBALL_BUTTON_DOWN, // State 11.
	}
	
	AndroidMouseButtonEmulator(SessionView rdpView, RdpClientEngine rdpEngine) {
		mSessionView = rdpView;
		mRdpClientEngine = rdpEngine;
	}

	/**
	 * A tap runs INITIAL, STATE_2, POSSIBLE_SINGLE_CLICK, then SINGLE_CLICK when T2 ends; a double
	 * tap runs through POSSIBLE_DOUBLE_CLICK and DOUBLE_CLICK. A cancel resets everything and
	 * releases both buttons.
	 */
	void onTouchEvent(MotionEvent event) throws IOException, RdplibException, InterruptedException {
	    
		final int action = event.getAction();
		
		// The gesture was canceled: start over.
		if (MotionEvent.ACTION_CANCEL == action) {		    
		    // Reset the state, drop any pending timer and release any held buttons.
		    cancellEverything();
		} 
		
		// Handle the down, up and move events.
		else {		
		    Assert.assertTrue(MotionEvent.ACTION_DOWN == action| MotionEvent.ACTION_UP == action  || MotionEvent.ACTION_MOVE == action); 
		    // Cached before the switch so the STATE_8 movement test measures from the latest
		    // touch-down.
		    if (MotionEvent.ACTION_DOWN == action) {
		        // Cache the last touch coordinates.
		        mLastTouchDown.x = (int) event.getX();
		        mLastTouchDown.y = (int) event.getY();
            }
		    
		    boolean leftMouseDown = mLeftMouseDown;
	        boolean rightMouseDown = mRightMouseDown; 
	        
	        switch (mState) {
	            case INITIAL:
                    if (MotionEvent.ACTION_DOWN == action) {
                        stateTransition(State.STATE_2);
                    }
                    break;
	                
                // A move is ignored here. Lifting within T1 may be a single click; if the timer
                // runs out instead, the state becomes STATE_8.
                case STATE_2:
                    if (MotionEvent.ACTION_UP == action) {
                        stateTransition(State.POSSIBLE_SINGLE_CLICK);
                    }
                    break;
                    
                // Lifting or moving too far before the right-click timer ends returns to INITIAL
                // without sending any button.
                case STATE_8:
                    if (MotionEvent.ACTION_UP == action) {
                        stateTransition(State.INITIAL);
                    } else if (MotionEvent.ACTION_MOVE == action) {
                        // Check that the finger did not move too much.
                        int xDiff = (int) event.getX() - mLastTouchDown.x;
                        int yDiff = (int) event.getY() - mLastTouchDown.y;
                        if (xDiff * xDiff + yDiff * yDiff > MAX_RIGHT_CLICK_MOVE_DISTANCE_SQUARED) {
                            stateTransition(State.INITIAL);
                        }
                    }
                    break;
	                
                // The second lift releases the left button. DOUBLE_CLICK's zero-delay timer then
                // presses and releases it once more through STATE_6.
                case POSSIBLE_DOUBLE_CLICK:
                    if (MotionEvent.ACTION_UP == action) {
                        leftMouseDown = false; 
                        stateTransition(State.DOUBLE_CLICK);
                    }
                    break;
                
                // A second touch within T2 presses left at once. It becomes a double click if
                // lifted within T1, or a drag if held longer.
                case POSSIBLE_SINGLE_CLICK:
                    if (MotionEvent.ACTION_DOWN == action) {
                        leftMouseDown = true;
                        stateTransition(State.POSSIBLE_DOUBLE_CLICK);
                    }
                    break;

                case DRAGGING:
                    if (MotionEvent.ACTION_UP == action) {
                        leftMouseDown = false;
                        stateTransition(State.INITIAL);
                    }
                    break;
                    
                // These states wait only for their timer or a trackball event, so touches are
                // ignored while in them.
                case DOUBLE_CLICK:
                case STATE_6:
                case SINGLE_CLICK:
                case RIGHT_CLICK:
                case TRACKBALL_BUTTON_DOWN:
                    break;
                default:
                    Assert.fail();
                    break;
            }
	        updateMouseButtonState(leftMouseDown, rightMouseDown);
		}		
	}
	
	/**
	 * Only the message whose id matches mCurrentTimer acts, since every transition moves the id
	 * on. The timer actions finish clicks and begin drags and right clicks.
	 */
	void onTimerEvent(int timerId) throws IOException, RdplibException, InterruptedException {
	    if (App.LOGV) Log.v("ExampleRDPClient", "onTimerEvent, timerId = " + timerId);
	    if (mCurrentTimer == timerId) {
	        boolean leftMouseDown = mLeftMouseDown;
            boolean rightMouseDown = mRightMouseDown; 
            
            switch(mState) {
                case INITIAL:
                    break;
                // The finger was held past T1 without lifting, so the wait for a right click
                // begins.
                case STATE_2:
                    stateTransition(State.STATE_8);
                    break;
                // The right button goes down after T1 plus 700 ms, a 1000 ms hold within the move
                // limit, and the RIGHT_CLICK timer releases it.
                case STATE_8:
                    stateTransition(State.RIGHT_CLICK);
                    rightMouseDown = true;
                    break;
                // The second touch stayed down past T1, so the left button, already pressed, is
                // kept for a drag.
                case POSSIBLE_DOUBLE_CLICK:
                    stateTransition(State.DRAGGING);
                    break;
                // No second touch came within T2: left goes down now, and up on SINGLE_CLICK's
                // zero-delay timer.
                case POSSIBLE_SINGLE_CLICK:
                    leftMouseDown = true;
                    stateTransition(State.SINGLE_CLICK);
                    break;
                case SINGLE_CLICK:
                    leftMouseDown = false;
                    stateTransition(State.INITIAL);
                    break;
                case DOUBLE_CLICK:
                    leftMouseDown = true;
                    stateTransition(State.STATE_6);
                    break;
                case STATE_6:
                    leftMouseDown = false;
                    stateTransition(State.INITIAL);
                    break;
                case RIGHT_CLICK:
                    rightMouseDown = false;
                    stateTransition(State.INITIAL);
                    break;
                case DRAGGING:
                case TRACKBALL_BUTTON_DOWN:
                    break;
                default:
                    Assert.fail();
                    break;
            }
	        updateMouseButtonState(leftMouseDown, rightMouseDown);
	    }
	}
	
	/**
	 * The old timer is always cancelled first, even for a move to the same state, so the
	 * destination's timer below gets a fresh id.
	 */
	void stateTransition(State destinationState) {
	    if (App.LOGV) Log.v("ExampleRDPClient", "state transition from " + mState + " to " + destinationState);
	    cancelTimer();
		mState = destinationState;
		
		switch (destinationState) {
            case INITIAL:
                // No timer
                break;
                
            case STATE_2:
                startTimer(T1);
                break;
                
            case STATE_8:
                // Together with T1 this makes up T3.
                startTimer(700);
                break;
                
            case POSSIBLE_DOUBLE_CLICK:
                startTimer(T1);
                break;
                
            case POSSIBLE_SINGLE_CLICK:
                startTimer(T2);
                break;
                
            // The click states use P1 so each button change goes out on its own timer message, one
            // step at a time.
            case SINGLE_CLICK:
                startTimer(P1);
                break;
                
            case DOUBLE_CLICK:
                startTimer(P1);
                break;
                
            case STATE_6:
                startTimer(P1);
                break;
                
            case RIGHT_CLICK:
                startTimer(P1);
                break;
                
            case DRAGGING:
                // No timer
                break;
                
            case TRACKBALL_BUTTON_DOWN:
                // No timer
                break;
                
            default:
                Assert.fail();
                break;
		}
	}
	
	/*
	 * Handle events generated by depressing the trackball.
	 */
	public void onTrackballEvent(MotionEvent event) throws IOException, RdplibException, InterruptedException {
	    // A trackball press in any other state abandons the touch gesture by cancelling its timer
	    // and holds left. If left is already held from a drag, nothing new is sent.
	    final int action = event.getAction();
            
        boolean leftMouseDown = mLeftMouseDown;
        boolean rightMouseDown = mRightMouseDown; 
        switch (mState) {
            case TRACKBALL_BUTTON_DOWN:
                // A cancel is treated like a release, so the left button is never left held.
                if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    leftMouseDown = false;
                    stateTransition(State.INITIAL);
                }
                break;  
            default:
                if (MotionEvent.ACTION_DOWN == action) {
                    leftMouseDown = true;
                    stateTransition(State.TRACKBALL_BUTTON_DOWN);
                }
                break;
        }                   
        updateMouseButtonState(leftMouseDown, rightMouseDown);              
	}
	
	// Send "mouse button up" events if needed.
	void cancellEverything() throws IOException, RdplibException, InterruptedException {
	    // Moving to INITIAL stops the timer; both buttons are then forced up, sending only those
	    // that were down.
	    stateTransition(State.INITIAL);
	    updateMouseButtonState(false, false);
	}
	
        /**
         * Left is handled before right. Calling with the current values sends nothing.
         */
        void updateMouseButtonState(boolean leftMouseDown, boolean rightMouseDown) throws IOException, RdplibException, InterruptedException {
	    if (leftMouseDown != mLeftMouseDown) {
                mLeftMouseDown = leftMouseDown;
                mRdpClientEngine.sendLeftMouseButtonState(mLeftMouseDown);
            }
            if (rightMouseDown != mRightMouseDown) {
                mRightMouseDown = rightMouseDown; 
                mRdpClientEngine.sendRightMouseButtonState(mRightMouseDown);
            }
        }
	
	/*
	 * Schedule a timer message tagged with the current timer id.
	 */
	void startTimer(int interval) {
	    if (App.LOGV) Log.v("ExampleRDPClient", "startTimer  mCurrentTimer=" + mCurrentTimer + ", interval= " + interval);
        // Uses the id that the preceding cancelTimer just set, which onTimerEvent later compares.
        mSessionView.sendTimerMessage(mCurrentTimer, interval);
	}
	
	void cancelTimer() {
        if (App.LOGV) Log.v("ExampleRDPClient", "cancelTimer  mCurrentTimer=" + mCurrentTimer);
        // Pending messages are removed, then the id moves on and wraps from Integer.MAX_VALUE to 0
        // instead of overflowing to a negative value.
        mSessionView.removeTimerMessages();
        if (Integer.MAX_VALUE == mCurrentTimer)
            mCurrentTimer = 0;
        else
            ++mCurrentTimer;
	}
}
