/*
 * Copies the visible part of the remote desktop from an off-screen bitmap onto a SurfaceHolder
 * canvas, scaled by the zoom factor. It clears the margins around the desktop and draws the
 * pointer on top. updateScreen works only while the shared mDirty flag is set, and it locks the
 * remote rectangle and then the local one. Once a frame has been posted, even after an error, the
 * flag is reset. mSurfaceHolder must be assigned before there is anything to draw, because it is
 * used without a null check.
 */
package com.fenreto.android.rdpclient;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdpRect;
import com.fenreto.rdplib.RdplibException;

public class AndroidDrawingEngine extends DrawingEngine {
    public SurfaceHolder mSurfaceHolder;              //  used to draw the remote desktop
    /**
     * Uses PorterDuff CLEAR mode, so rectangles drawn with it make pixels transparent instead of
     * painting a color.
     */
    private final Paint mClearingPaint = new Paint();
   
    AndroidDrawingEngine(RdpLayer rdpLayer, AndroidPointer pointer, ZoomControlsStateInterface zoomControlsState) {
        super(rdpLayer, pointer, zoomControlsState);
        mClearingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    @Override
    void updateScreen() {
        // Both rectangles are held for the whole frame so neither changes in the middle of the
        // calculation. Other code that takes both locks should take them in this same order.
        synchronized(mRemoteDesktopRect) {
            if (mDirty) {
                synchronized(mLocalDesktopRect) {
                    
                    // These early returns come before the try, so mDirty stays set and the frame
                    // is tried again on the next call.
                    if (mLocalDesktopRect.isEmpty() || mRemoteDesktopRect.isEmpty()) {
                        // Nothing to draw until both desktop rectangles are known.
                        return;
                    }
                    
                    // The remote rectangle is clipped to the local one. The clipped rectangle is
                    // later the source rectangle read from the off-screen bitmap.
                    RdpRect mRemoteDesktopAreaInLocalCoordsWithZoom = new RdpRect(mRemoteDesktopRect);
                    if (!mRemoteDesktopAreaInLocalCoordsWithZoom.intersect(mLocalDesktopRect)) {
                        // This would mean that the remote desktop is completely off of screen.
                        return;
                    }
                    
                    RdpRect mRemoteDesktopAreaInLocalCoords = new RdpRect(mRemoteDesktopAreaInLocalCoordsWithZoom);
                    // The origin becomes how far the local rectangle reaches left of or above
                    // zero, clamped at 0. For example, a local left of -50 gives x = 50, and a
                    // local left of 30 gives x = 0.
                    mRemoteDesktopAreaInLocalCoords.offsetTo(Math.max(-mLocalDesktopRect.left, 0), Math.max(-mLocalDesktopRect.top, 0));
                    
                    final float zoomFactor = getZoomFactor();
                    // Scales to physical pixels. An origin of 0 pins that edge to 0 and stretches
                    // the far edge to the full physical width or height; otherwise both edges are
                    // multiplied by the zoom. For example, left 50, right 350 and zoom 2 give 100
                    // to 700.
                    Rect destRectScaled = new Rect(mRemoteDesktopAreaInLocalCoords.left == 0 ? 0 : (int) (mRemoteDesktopAreaInLocalCoords.left * zoomFactor),
                                                   mRemoteDesktopAreaInLocalCoords.top == 0 ? 0 : (int) (mRemoteDesktopAreaInLocalCoords.top * zoomFactor),
                                                   mRemoteDesktopAreaInLocalCoords.left == 0 ? mLocalPhysicalDesktopWidth : (int) (mRemoteDesktopAreaInLocalCoords.right * zoomFactor),
                                                   mRemoteDesktopAreaInLocalCoords.top == 0 ? mLocalPhysicalDesktopHeight : (int) (mRemoteDesktopAreaInLocalCoords.bottom * zoomFactor));
                    
                    Canvas canvas = null;
                    try {
                        // lockCanvas can return null while the surface is not ready. Nothing is
                        // drawn then, but the flag is still cleared in finally.
                        canvas = mSurfaceHolder.lockCanvas();
                        if (canvas != null) {
                            
                            // Clear the bars around the remote desktop area.
                            if (destRectScaled.left > 0) {
                                canvas.drawRect(0, 0, destRectScaled.left, mLocalPhysicalDesktopHeight, mClearingPaint);
                            }
                            if (destRectScaled.right < mLocalPhysicalDesktopWidth) {
                                canvas.drawRect(destRectScaled.right, 0, mLocalPhysicalDesktopWidth, mLocalPhysicalDesktopHeight, mClearingPaint);
                            }
                            if (destRectScaled.top > 0) {
                                canvas.drawRect(0, 0, mLocalPhysicalDesktopWidth, destRectScaled.top, mClearingPaint);
                            }
                            if (destRectScaled.bottom < mLocalPhysicalDesktopHeight) {
                                canvas.drawRect(0, destRectScaled.bottom, mLocalPhysicalDesktopWidth, mLocalPhysicalDesktopHeight, mClearingPaint);
                            }
                            
                            // Without a bitmap, the margins are still cleared and the frame is
                            // posted, but neither the desktop nor the pointer is drawn.
                            if (mOffScreenBitmap != null) {
                                canvas.drawBitmap(mOffScreenBitmap, 
                                                  new Rect(mRemoteDesktopAreaInLocalCoordsWithZoom.left, mRemoteDesktopAreaInLocalCoordsWithZoom.top, mRemoteDesktopAreaInLocalCoordsWithZoom.right, mRemoteDesktopAreaInLocalCoordsWithZoom.bottom), 
                                                  destRectScaled, 
                                                  null);
                                drawPointer(canvas);
                            }
                        }
                    } catch (RdplibException e) {
                        // The error is only logged; finally still posts the canvas and clears the
                        // dirty flag.
                        e.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            // Each canvas that was locked is posted here, even after an exception,
                            // so the surface is not left locked.
                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        mDirty = false;
                    }
                }
            }
        }
    }
}
