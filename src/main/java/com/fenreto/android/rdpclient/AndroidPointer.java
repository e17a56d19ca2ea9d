/*
 * Tracks a remote-desktop pointer position kept inside the desktop size, and moves it from touch
 * drags, trackball motion or direct increments. Every move goes through setPosition, which holds
 * the instance lock, clamps the point and reports whether it changed. Only a change calls the
 * engine's onPointerPositionChanged. Sending the position to the server is a separate step,
 * updatePointerPosisition, which sends only when the point differs from the last one sent. Touch
 * tracking needs an ACTION_DOWN before moves, so that the deltas start from the finger's first
 * point.
 */
package com.fenreto.android.rdpclient;

import android.view.MotionEvent;

import com.fenreto.rdplib.PointerInterface;
import com.fenreto.rdplib.RdpClientEngine;
import com.fenreto.rdplib.RdpPoint;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

import junit.framework.Assert;

public class AndroidPointer implements PointerInterface {

	private int mX = 0;
	private int mY = 0;
	/**
	 * Last point passed to sendPointerPositionUpdate; updatePointerPosisition compares against it
	 * to skip repeated sends.
	 */
	private int mLastUpdateSentX = 0;
	private int mLastUpdateSentY = 0;
	final private RdpClientEngine mRdpClientEngine;
	int mDesktopWidth = 0;
	int mDesktopHeight = 0;
	/**
	 * Scaled trackball motion that has not yet been applied, carried across events until it passes
	 * one pixel.
	 */
	private float mTrackballX = 0;
	private float mTrackballY = 0;
	/**
	 * Finger point of the previous down or move event; each move's delta is measured from it.
	 */
	int mPrevTouchX = 0;
	int mPrevTouchY = 0;
	private static final float mTrackballScaleFactor = 20;
	
	public AndroidPointer(RdpClientEngine rdpEngine) {
		mRdpClientEngine = rdpEngine;
	}
		
	@Override
	public void setDesktopSize(int width, int height) throws IOException,
			RdplibException, InterruptedException {
		mDesktopWidth = width;
		mDesktopHeight = height;
		// Re-clamps the current point into the new bounds and tells the engine only if the clamp
		// moved it; for example, (1500, 900) becomes (1023, 767) on a 1024x768 desktop.
		if(setPosition(mX, mY)){
			mRdpClientEngine.onPointerPositionChanged(getPosition());
		}
	}

	@Override
	public boolean setPosition(int x, int y){
		synchronized (this) {
			final int _x = Math.max(x, 0);
			final int _y = Math.max(y, 0);
			
			// Clamping to zero first and then to size minus one keeps the point in [0, width-1] x
			// [0, height-1]; while the size is still 0, both coordinates come out as -1.
			x = Math.min(_x, mDesktopWidth - 1);
			y = Math.min(_y, mDesktopHeight - 1);
			
			boolean updated;
			if (x != mX || y != mY) {
				updated = true;
			}
			else{
				updated = false;
			}
			
			// Stored even when unchanged, so the return value is the caller's only signal that the
			// pointer moved.
			mX = x;
			mY = y;
			
			return updated;
		}
	}
	
	@Override
	public RdpPoint getPosition() {
		synchronized (this) {
			// A new point is built under the lock, so x and y always come from the same update.
			return new RdpPoint(mX, mY);
		}
	}

	public void onTouchEvent(MotionEvent motionEvent) throws IOException, RdplibException, InterruptedException {
		final int touchAction = motionEvent.getAction();
		
		if(MotionEvent.ACTION_CANCEL == touchAction){
			return;
		}
		
		if(MotionEvent.ACTION_DOWN != touchAction && MotionEvent.ACTION_UP != touchAction && MotionEvent.ACTION_MOVE != touchAction){
			return;
		}
		
		Assert.assertTrue(MotionEvent.ACTION_DOWN == touchAction || MotionEvent.ACTION_UP == touchAction || MotionEvent.ACTION_MOVE == touchAction);
		
		final int newTouchX = (int) motionEvent.getX(); // It's actually float type. Truncated to int. 
		final int newTouchY = (int) motionEvent.getY(); // It's actually float type. Truncated to int.
		
		switch (touchAction) {
		
		// A down event only records the anchor and does not move the pointer, so touching anywhere
		// leaves the pointer where it was.
		case MotionEvent.ACTION_DOWN : {
			mPrevTouchX = newTouchX;
			mPrevTouchY = newTouchY;
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			// Drags are relative: a move from (100, 200) to (110, 195) shifts the pointer by (+10,
			// -5). ACTION_UP matches no case and has no effect.
			final int incrementX = newTouchX - mPrevTouchX; 
			mPrevTouchX = newTouchX;
			final int incrementY = newTouchY - mPrevTouchY;
			mPrevTouchY = newTouchY;
			onPositionIncrement(incrementX, incrementY);
			break;
		}
		} // switch (touchAction)
	}
	
	@Override
	public void onPositionIncrement(int incrementX, int incrementY) throws IOException, RdplibException, InterruptedException {
		// The new point is the current one plus the increment; after setPosition clamps it, the
		// engine gets a fresh read.
		final RdpPoint lastUpdate = getPosition();
		if(setPosition(lastUpdate.x + incrementX, lastUpdate.y + incrementY)){
			mRdpClientEngine.onPointerPositionChanged(getPosition());	
		}
	}
	
	public void onTrackballEvent(MotionEvent event) throws IOException, RdplibException, InterruptedException{
		final int eventAction = event.getAction();
		
		if(MotionEvent.ACTION_CANCEL == eventAction){
			return;
		}
		
		// Any action other than down, up or move makes this assertion throw.
		Assert.assertTrue(MotionEvent.ACTION_DOWN == eventAction || MotionEvent.ACTION_UP == eventAction || MotionEvent.ACTION_MOVE == eventAction);
		
		// Example: two events with getX() of 0.04 give 0.8 and then 1.6. Only the second passes
		// the threshold; it is rounded to 2 and the accumulator is reset, dropping the rounding
		// remainder. A value of exactly 1 or -1 keeps accumulating.
		mTrackballX += event.getX() * mTrackballScaleFactor;
		mTrackballY += event.getY() * mTrackballScaleFactor;
		
		int incrementX = 0;
		int incrementY = 0;
		
		if(mTrackballX > 1 || mTrackballX < -1){
			incrementX = Math.round(mTrackballX);
			mTrackballX = 0;
		}

		if(mTrackballY > 1 || mTrackballY < -1){
			incrementY = Math.round(mTrackballY);
			mTrackballY = 0;
		}
		// Called even when both increments are 0; setPosition then reports no change and nothing
		// is notified.
		onPositionIncrement(incrementX, incrementY);
	}
	
	public void updatePointerPosisition() throws IOException, RdplibException, InterruptedException {
		final RdpPoint position = getPosition(); 
		// Only a point that differs from the last one sent goes to the engine, so calling this
		// often sends no duplicates.
		if(position.x != mLastUpdateSentX || position.y != mLastUpdateSentY){
			mLastUpdateSentX = position.x;
			mLastUpdateSentY = position.y;
			mRdpClientEngine.sendPointerPositionUpdate(position);
		}
	}
}
