/*
 * Keeps an off-screen RGB_565 copy of the remote desktop and applies incoming drawing orders to
 * it: bitmaps, solid rectangles, ROP3 block transfers with a source and/or pattern,
 * screen-to-screen copies, save/restore of screen areas, lines and glyphs. Alongside it, it tracks
 * which part of that copy is visible on the device: a table of zoom factors, a minimum that fits
 * the remote desktop to the device, and a logical view rectangle that follows the pointer. Drawing
 * methods lock mRemoteDesktopRect, modify the bitmap and call markDirty, which raises mDirty only
 * when the changed area overlaps the view. updateRemoteDesktopParameters has to run before drawing
 * orders, because it creates the bitmap and canvas they write to. drawPointer composites the
 * current color pointer over the off-screen pixels and draws the result, scaled by the zoom, onto
 * a device canvas.
 */
package com.fenreto.android.rdpclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.fenreto.rdplib.BitmapDataHeader;
import com.fenreto.rdplib.CacheGlyphDataBase;
import com.fenreto.rdplib.DrawingEngineInterface;
import com.fenreto.rdplib.Pattern;
import com.fenreto.rdplib.PointerInterface;
import com.fenreto.rdplib.RasterOperations;
import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdpPoint;
import com.fenreto.rdplib.RdpRect;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.Utilities;

import java.util.BitSet;

/**
 * Wherever a method here holds both locks it takes mRemoteDesktopRect first and mLocalDesktopRect
 * second; markDirty only takes the local lock and is called with the remote one already held,
 * which keeps that order.
 */
public class DrawingEngine implements DrawingEngineInterface {

    // Tile size for Rop3 operations.
    // This affects performance and memory consumption.
    public static final int HORIZONTAL_TILE_SIZE = 128;
    /**
     * Each of the two transfer buffers below holds exactly one full tile, 128 * 128 = 16384
     * pixels; block transfers larger than that are cut into tiles of at most this size.
     */
    public static final int VERTICAL_TILE_SIZE = 128;

    // The step ratio between two adjacent zoom factors.
    // Should be larger than 1.
    private static final float ZOOM_STEP_RATIO = 1.27f;

    /**
     * Supplies the current color pointer, the lock guarding it and the color palette used to
     * decode palettized pointer data in drawPointer.
     */
    private final RdpLayer mRdpLayer;
    /**
     * Gives the pointer hot-spot position in remote desktop coordinates; both
     * repositionLocalDesktop and drawPointer compare it with the logical view rectangle.
     */
    private final PointerInterface mPointer;
    /**
     * Receives the enabled state of the zoom in/out controls each time setZoomFactorIndex runs.
     */
    protected final ZoomControlsStateInterface mZoomControlsState;
    /**
     * One pixel per remote desktop pixel; replaced, not resized, when
     * updateRemoteDesktopParameters reports a new desktop size.
     */
    protected Bitmap mOffScreenBitmap = null;
    /**
     * Bound to mOffScreenBitmap; stays null until the first size update, and only
     * clearOffscreenCanvas checks for that, so the other drawing methods need the bitmap to exist
     * first.
     */
    private Canvas mOffScreenCanvas = null;
    /**
     * Raised by drawing, zooming and repositioning; nothing in this class lowers it again.
     */
    protected boolean mDirty = false;

    // Minimum zoom factor.
    protected float mMinZoomFactor;
    /**
     * 30 ascending zoom factors, filled in the constructor, with 1.0 at mStraightZoomFactorIndex.
     */
    protected final float[] mZoomFactorTable;
    /**
     * Current position in mZoomFactorTable; getZoomFactor throws if it ever falls below
     * mMinZoomFactorIndex, so adjustZoomFactor raises it whenever the minimum moves up.
     */
    protected int mZoomFactorIndex = 0;
    /**
     * Lowest index zoomOut may reach; at this index getZoomFactor returns the exact fit value
     * mMinZoomFactor instead of the table entry.
     */
    protected int mMinZoomFactorIndex = 0;
    /**
     * The last table index, 29; zoomIn stops here.
     */
    protected final int mMaxZoomFactorIndex;
    /**
     * Index of the 1:1 factor; the minimum is reset to it whenever the device is larger than the
     * remote desktop in either dimension.
     */
    protected final int mStraightZoomFactorIndex;

    /**
     * Device drawing area size in physical pixels; divided by the zoom factor to get the logical
     * view size.
     */
    int mLocalPhysicalDesktopWidth = 0;
    int mLocalPhysicalDesktopHeight = 0;
    /**
     * Always anchored at 0,0 with the remote desktop size; it also serves as the lock guarding
     * mOffScreenBitmap and mOffScreenCanvas.
     */
    protected final RdpRect mRemoteDesktopRect = new RdpRect();
    // Area of the remote desktop which is displayed on the local device in logical pixels
    // Need not be completely contained in mRemoteDesktopRect if it is larger than the remote desktop, in which case it will be centered
    protected final RdpRect mLocalDesktopRect = new RdpRect();

    /**
     * Kept apart from mBlockTransferBuffer because processScreenBlockTransferTile passes it as the
     * source to processBlockTransfer, which fills mBlockTransferBuffer with the destination tile
     * during the same call.
     */
    protected final int[] mScreenBlockTransferBuffer = new int[HORIZONTAL_TILE_SIZE * VERTICAL_TILE_SIZE];
    /**
     * Holds one destination tile while a ROP3 operation combines it with source and/or pattern
     * before it is written back.
     */
    protected final int[] mBlockTransferBuffer = new int[HORIZONTAL_TILE_SIZE * VERTICAL_TILE_SIZE];
    /**
     * Holds 1280 * 720 / 4 = 230400 pixels; processSaveBitmap and processRestoreBitmap reject any
     * area whose position plus width * height would run past this length.
     */
    protected final int[] mSaveBitmapBuffer = new int[1280 * 720 / 4];
    /**
     * Grown on demand to the clipped glyph area and never shrunk, so repeated glyphs reuse one
     * array.
     */
    protected int[] mGlyphBuffer;
    /**
     * Grown on demand to the clipped pointer area by drawPointer and reused between calls.
     */
    int[] mPointerBuffer;

    /**
     * Builds the zoom table around 1.0 and starts at that 1:1 factor, with the minimum also at 1:1
     * until adjustZoomFactor computes the real fit.
     */
    DrawingEngine(final RdpLayer rdpLayer, final PointerInterface pointer, final ZoomControlsStateInterface zoomControlsState) {
        mRdpLayer = rdpLayer;
        mPointer = pointer;
        mZoomControlsState = zoomControlsState;

        // 30 entries: indices 0 to 23 below 1.0, 24 at 1.0 and 25 to 29 above it.
        mZoomFactorTable = new float[30];
        mMaxZoomFactorIndex = mZoomFactorTable.length - 1;
        mStraightZoomFactorIndex = 24;

        // Filling outward from the 1.0 entry makes each entry exactly the previous one divided or
        // multiplied by ZOOM_STEP_RATIO, so the table is strictly ascending, which
        // adjustZoomFactor's downward search relies on.
        mZoomFactorTable[mStraightZoomFactorIndex] = 1f;
        for (int i = mStraightZoomFactorIndex - 1; i >= 0; --i) {
            mZoomFactorTable[i] = mZoomFactorTable[i + 1] / ZOOM_STEP_RATIO;
        }
        for (int i = mStraightZoomFactorIndex + 1; i <= mMaxZoomFactorIndex; ++i) {
            mZoomFactorTable[i] = mZoomFactorTable[i - 1] * ZOOM_STEP_RATIO;
        }
        // Goes through setZoomFactorIndex so the zoom controls are told the starting state.
        setZoomFactorIndex(mStraightZoomFactorIndex);
        mMinZoomFactorIndex = mStraightZoomFactorIndex;
    }

    /**
     * Reacts only when width or height actually changes; a repeated report of the same size keeps
     * the existing bitmap and its contents. A new size gets a blank bitmap, since nothing from the
     * old one is copied.
     */
    @Override
    public void updateRemoteDesktopParameters(final int width, final int height, @SuppressWarnings("unused") final int bitsPerPixel) {

        synchronized (mRemoteDesktopRect) {

            // Because the rect starts at 0,0 with zero size, the first report with any non-zero
            // size always takes this branch and creates the bitmap.
            if ((mRemoteDesktopRect.width() != width) || (mRemoteDesktopRect.height() != height)) {

                mRemoteDesktopRect.left = 0;
                mRemoteDesktopRect.top = 0;
                mRemoteDesktopRect.right = width;
                mRemoteDesktopRect.bottom = height;

                // Release the previous bitmap before allocating the new one.
                if (mOffScreenBitmap != null) {
                    // Frees the old bitmap's pixel memory right away; the old canvas becomes
                    // unused because it is replaced two lines later.
                    mOffScreenBitmap.recycle();
                }

                // RGB_565 stores 16 bits per pixel with no alpha, so pixels read back by getPixels
                // come out fully opaque whatever alpha was written.
                mOffScreenBitmap = Bitmap.createBitmap(mRemoteDesktopRect.width(), mRemoteDesktopRect.height(), Bitmap.Config.RGB_565);
                mOffScreenCanvas = new Canvas(mOffScreenBitmap);
                // The zoom fit depends on the new remote size, and the view must be rebuilt with
                // the new zoom before anyone reads it, so both happen under the view lock.
                synchronized (mLocalDesktopRect) {
                    adjustZoomFactor();
                    calculateAndPositonLocalDesktopRect();
                    mDirty = true;
                }
            }
        }
    }

    /**
     * Records a new device drawing size and re-fits the zoom and view; before any remote size is
     * known the remote rect is empty, so any positive device size selects the 1:1 minimum in
     * adjustZoomFactor.
     */
    @Override
    public void setPhysicalLocalDesktopSize(final int physicalLocalDesktopWidth, final int physicalLocalDesktopHeight) {

        synchronized (mRemoteDesktopRect) {
            synchronized (mLocalDesktopRect) {

                mLocalPhysicalDesktopWidth = physicalLocalDesktopWidth;
                mLocalPhysicalDesktopHeight = physicalLocalDesktopHeight;

                adjustZoomFactor();
                calculateAndPositonLocalDesktopRect();
            }
        }
    }

    /**
     * Called when either the local desktop size or the remote desktop parameters were changed.
     */
    void adjustZoomFactor() {
        // Chooses the minimum zoom: when the device exceeds the remote desktop in either dimension
        // the minimum is 1:1; otherwise it is the largest factor at which the whole remote desktop
        // fits. Callers hold both locks, and it has to run before
        // calculateAndPositonLocalDesktopRect so that mMinZoomFactor is set.
        if ((mLocalPhysicalDesktopWidth > mRemoteDesktopRect.width())
                || (mLocalPhysicalDesktopHeight > mRemoteDesktopRect.height())) {

            mMinZoomFactorIndex = mStraightZoomFactorIndex;
            mMinZoomFactor = mZoomFactorTable[mMinZoomFactorIndex];

        } else {

            // The smaller of the two ratios fits both dimensions; e.g. a 1280x720 device and a
            // 1920x1080 desktop both give 0.6667.
            mMinZoomFactor = Math.min((float) mLocalPhysicalDesktopWidth / mRemoteDesktopRect.width(), (float) mLocalPhysicalDesktopHeight / mRemoteDesktopRect.height());

            // Walks down from the 1:1 entry and stops at the first entry smaller than the fit
            // value, or at index 0 if none is smaller. With 0.6667: index 24 is 1.0, index 23 is
            // 0.787, index 22 is 0.620 < 0.6667, so the minimum index is 22 and getZoomFactor
            // reports 0.6667 there.
            for (int i = mStraightZoomFactorIndex; i >= 0; --i) {
                mMinZoomFactorIndex = i;
                if (mZoomFactorTable[mMinZoomFactorIndex] < mMinZoomFactor) {
                    break;
                }
            }
        }
        // Only raises the current index; a current zoom above the new minimum is kept as it is.
        if (mZoomFactorIndex < mMinZoomFactorIndex) {
            setZoomFactorIndex(mMinZoomFactorIndex);
        }
    }

    /**
     * Moves one table entry up (e.g. from the fit value 0.6667 at index 22 to 0.787 at index 23)
     * and rebuilds the view; at index 29 it does nothing.
     */
    public void zoomIn() {
        if (mZoomFactorIndex < mMaxZoomFactorIndex) {
            setZoomFactorIndex(mZoomFactorIndex + 1);
            calculateAndPositonLocalDesktopRect();
        }
    }

    /**
     * Moves one entry down, but never below mMinZoomFactorIndex, where the exact fit value is
     * used.
     */
    public void zoomOut() {
        if (mZoomFactorIndex > mMinZoomFactorIndex) {
            setZoomFactorIndex(mZoomFactorIndex - 1);
            calculateAndPositonLocalDesktopRect();
        }
    }

    /**
     * The minimum index stands for the exact fit value rather than its table entry, so zooming
     * fully out shows the whole remote desktop. Example: fit 0.6667 at index 22 returns 0.6667,
     * not the table's 0.620.
     */
    protected float getZoomFactor() {
        if (mZoomFactorIndex < mMinZoomFactorIndex) {
            throw new RuntimeException("The current zoom factor index is lower than the minimum zoom factor index");
        }
        return (mZoomFactorIndex == mMinZoomFactorIndex) ? mMinZoomFactor : mZoomFactorTable[mZoomFactorIndex];
    }

    /**
     * Zoom in is offered below index 29 and zoom out above the current minimum, matching the
     * bounds zoomIn and zoomOut check.
     */
    void updateZoomControls() {
        mZoomControlsState.setIsZoomInEnabled(mZoomFactorIndex < mMaxZoomFactorIndex);
        mZoomControlsState.setIsZoomOutEnabled(mZoomFactorIndex > mMinZoomFactorIndex);
    }

    /**
     * Sizes the logical view as the device size divided by the zoom, e.g. a 1280x720 device at
     * 1.27 gives (int) 1007.87 by (int) 566.93 = 1007x566 remote pixels. The origin is reset to
     * 0,0 first, so the following repositioning compares the pointer against a view at the origin
     * rather than the previous view position.
     */
    private void calculateAndPositonLocalDesktopRect() {

        synchronized (mRemoteDesktopRect) {
            synchronized (mLocalDesktopRect) {

                mLocalDesktopRect.left = 0;
                mLocalDesktopRect.top = 0;
                mLocalDesktopRect.right = (int) (mLocalPhysicalDesktopWidth / getZoomFactor());
                mLocalDesktopRect.bottom = (int) (mLocalPhysicalDesktopHeight / getZoomFactor());

                repositionLocalDesktop();
                mDirty = true;
            }
        }
    }

    /**
     * A pointer move can push the view along, so the view is repositioned and the screen flagged
     * for redraw.
     */
    @Override
    public void onPointerPositionChanged() {
        repositionLocalDesktop();
        mDirty = true;
    }

    /**
     * Moves the view without changing its size. In each dimension it is centered when the view is
     * at least as large as the remote desktop; otherwise it shifts only as far as needed to keep
     * the pointer a quarter of the view size away from the view edge, then it is clamped inside
     * the remote desktop.
     */
    private void repositionLocalDesktop() {

        synchronized (mRemoteDesktopRect) {
            synchronized (mLocalDesktopRect) {

                RdpPoint pointerPosition = null;

                final int localDesktopWidth = mLocalDesktopRect.width();
                final int localDesktopHeight = mLocalDesktopRect.height();
                final int remoteDesktopWidth = mRemoteDesktopRect.width();
                final int remoteDesktopHeight = mRemoteDesktopRect.height();

                // If width of the logical display area is larger or equal to that of the remote desktop then always center it:
                int localDesktopLeft;
                // Centering gives a negative or zero offset, e.g. a 2000-wide view over a
                // 1920-wide desktop starts at (1920 - 2000) / 2 = -40, leaving equal borders on
                // both sides.
                if (localDesktopWidth >= remoteDesktopWidth) {
                    localDesktopLeft = (remoteDesktopWidth - localDesktopWidth) / 2;
                } else {
                    // The pointer is fetched only in a dimension that can scroll and is reused for
                    // the vertical check below.
                    pointerPosition = mPointer.getPosition();
                    // A quarter of the view width; e.g. an 800-wide view keeps the pointer at
                    // least 200 pixels inside either edge.
                    final int horizontalMargin = localDesktopWidth >> 2;
                    final int horizontalPointerPositionMinusMargin = pointerPosition.x - horizontalMargin;
                    // Example with an 800-wide view at 100..900, margin 200: pointer x 150 gives
                    // 100 > -50, so left becomes -50 and the clamp below turns it into 0; pointer
                    // x 1000 fails this test, and 900 < 1200 moves left to 1200 - 800 = 400.
                    if (mLocalDesktopRect.left > (horizontalPointerPositionMinusMargin)) {
                        // If the pointer would be into the left side of the logical display area then position the logical display area so that the pointer 25% off the side of the display:
                        localDesktopLeft = horizontalPointerPositionMinusMargin;
                    } else {
                        final int rightMostPointerPositionPlusMargin = pointerPosition.x + horizontalMargin;
                        if (mLocalDesktopRect.right < rightMostPointerPositionPlusMargin) {
                            // If the pointer would be into the right side of the logical display area then position the logical display area so that the pointer 25% off the side of the display:
                            localDesktopLeft = rightMostPointerPositionPlusMargin - localDesktopWidth;
                        } else {
                            // Otherwise the pointer remains within the side margins and therefore the display has not to be re-positioned.
                            localDesktopLeft = mLocalDesktopRect.left;
                        }
                    }

                    // Check if the calculated position is valid
                    if (localDesktopLeft < 0) {
                        // Clamping keeps the whole view inside the remote desktop, so the
                        // off-screen bitmap is never sampled outside its bounds on a scrolling
                        // axis.
                        localDesktopLeft = 0;
                    } else if (localDesktopLeft > (remoteDesktopWidth - localDesktopWidth)) {
                        localDesktopLeft = remoteDesktopWidth - localDesktopWidth;
                    }
                }

                // The same logic applies to the vertical dimension:
                int localDesktopTop;
                // Same centering, quarter-height margin and clamping as the horizontal case, using
                // the view height and the pointer's y coordinate.
                if (localDesktopHeight >= remoteDesktopHeight) {
                    localDesktopTop = (remoteDesktopHeight - localDesktopHeight) / 2;
                } else {
                    // Already fetched if the horizontal axis scrolls; fetched here only when the
                    // horizontal axis was centered.
                    if (pointerPosition == null) {
                        pointerPosition = mPointer.getPosition();
                    }
                    final int verticalMargin = localDesktopHeight >> 2;
                    final int verticalPointerPositionMinusMargin = pointerPosition.y - verticalMargin;
                    if (mLocalDesktopRect.top > (verticalPointerPositionMinusMargin)) {
                        localDesktopTop = (verticalPointerPositionMinusMargin);
                    } else {
                        final int bottomMostPointerPositionPlusMargin = pointerPosition.y + verticalMargin;
                        if (mLocalDesktopRect.bottom < bottomMostPointerPositionPlusMargin) {
                            localDesktopTop = bottomMostPointerPositionPlusMargin - localDesktopHeight;
                        } else {
                            // Otherwise the pointer remains within the side margins and therefore the display has not to be re-positioned.
                            localDesktopTop = mLocalDesktopRect.top;
                        }
                    }

                    // Check if the calculated position is valid
                    if (localDesktopTop < 0) {
                        localDesktopTop = 0;
                    } else if (localDesktopTop > (remoteDesktopHeight - localDesktopHeight)) {
                        localDesktopTop = remoteDesktopHeight - localDesktopHeight;
                    }
                }

                // Moves the rect to the new top-left corner while keeping the width and height
                // computed earlier.
                mLocalDesktopRect.offsetTo(localDesktopLeft, localDesktopTop);
            }
        }
    }

    /**
     * Draws the current color pointer onto the device canvas. It reads the screen pixels under the
     * visible part of the pointer, applies the AND and XOR masks to them in mPointerBuffer, and
     * scales the result by the zoom onto the canvas. The off-screen bitmap is left unchanged, so
     * the pointer never becomes part of the desktop image. Throws RdplibException when the mask
     * arrays are too short for the pointer size.
     */
    void drawPointer(final Canvas canvas) throws RdplibException {

        synchronized (mRdpLayer.mCurrentColorPointerLock) {

            // Nothing to draw until a color pointer has been set
            if (mRdpLayer.mCurrentColorPointer != null) {

                // The pointer position is the position of the pointer's hot spot
                final RdpPoint newPointerPosition = mPointer.getPosition();
                // Places the pointer rectangle so that its hot spot sits on the pointer position,
                // e.g. position (100,50) with hot spot (10,5) puts the top-left corner at (90,45).
                final RdpRect newPointerRect = new RdpRect(newPointerPosition.x - mRdpLayer.mCurrentColorPointer.mData._hotSpot.mXPos,
                        newPointerPosition.y - mRdpLayer.mCurrentColorPointer.mData._hotSpot.mYPos, 0, 0);
                newPointerRect.right = newPointerRect.left + mRdpLayer.mCurrentColorPointer.mData._width;
                newPointerRect.bottom = newPointerRect.top + mRdpLayer.mCurrentColorPointer.mData._height;
                // A separate copy is clipped, so newPointerRect keeps the full pointer bounds
                // needed to work out how much was cut on each side.
                final RdpRect clippedPointerRect = new RdpRect(newPointerRect);

                // intersect shrinks clippedPointerRect in place, first to the view and then to the
                // remote desktop, and the branch runs only if something remains in both; this also
                // keeps getPixels within the bitmap.
                if (!clippedPointerRect.isEmpty() && !mLocalDesktopRect.isEmpty() && clippedPointerRect.intersect(mLocalDesktopRect)
                        && (clippedPointerRect.intersect(mRemoteDesktopRect))) {

                    // With 1 bpp the mask rows are stored top down, otherwise bottom up
                    boolean bottomUp = true;
                    // Non-1-bpp data is read bottom-up, so pointer row 0 belongs at the bottom of
                    // the image and the top/bottom clip amounts are swapped below.
                    if (mRdpLayer.mCurrentColorPointer.mBitsPerPixel == 1) {
                        bottomUp = false;
                    }

                    // Pixels cut from each side of the pointer; in bottom-up data, rows cut at the
                    // screen top are the last source rows, so they count as clippedTop in source
                    // order.
                    final int clippedLeft = clippedPointerRect.left - newPointerRect.left;
                    final int clippedRight = newPointerRect.right - clippedPointerRect.right;
                    final int clippedTop = bottomUp ? clippedPointerRect.top - newPointerRect.top : newPointerRect.bottom - clippedPointerRect.bottom;
                    final int clippedBottom = bottomUp ? newPointerRect.bottom - clippedPointerRect.bottom : clippedPointerRect.top - newPointerRect.top;

                    // Computed as long so width * height cannot overflow before the mask-length
                    // comparison.
                    final long pointerPixelCount = (long) mRdpLayer.mCurrentColorPointer.mData._width * mRdpLayer.mCurrentColorPointer.mData._height;
                    // The AND mask needs one bit per pixel, rounded up to whole bytes (e.g. 32x32
                    // needs 128 bytes); the XOR mask size depends on the color depth. Checking
                    // here keeps every array index in the loop below in range.
                    if ((mRdpLayer.mCurrentColorPointer.mData._andMaskData.length < ((pointerPixelCount + 7) / 8))
                            || (mRdpLayer.mCurrentColorPointer.mData._xorMaskData.length < xorMaskLength(mRdpLayer.mCurrentColorPointer.mBitsPerPixel, pointerPixelCount))) {
                        throw new RdplibException("Pointer mask data is shorter than the pointer size requires");
                    }

                    final int clippedWidth = clippedPointerRect.width();
                    final int clippedHeight = clippedPointerRect.height();

                    // Copy the screen area below the pointer
                    final int size = clippedWidth * clippedHeight;
                    // Grows the reusable buffer only when the clipped area is bigger than any
                    // earlier one.
                    if ((mPointerBuffer == null) || (mPointerBuffer.length < size)) {
                        mPointerBuffer = new int[size];
                    }
                    // Copies the visible screen area under the pointer, row stride clippedWidth,
                    // so the masks can be combined with what is already there.
                    mOffScreenBitmap.getPixels(mPointerBuffer, 0, clippedWidth, clippedPointerRect.left, clippedPointerRect.top, clippedWidth, clippedHeight);

                    // Now apply the AndMask and the XORMask to the small Bitmap:
                    for (int sourceY = clippedBottom; sourceY < (mRdpLayer.mCurrentColorPointer.mData._height - clippedTop); sourceY++) {
                        final int sourcePixelRowPointer = sourceY * mRdpLayer.mCurrentColorPointer.mData._width;
                        for (int sourceX = clippedLeft; sourceX < (mRdpLayer.mCurrentColorPointer.mData._width - clippedRight); sourceX++) {

                            final int sourcePixelIndex = sourcePixelRowPointer + sourceX;
                            final int xorMaskRgbColor;
                            byte xorMaskMixedColorByte;

                            // Decodes the XOR mask color of the current pixel; palettized depths
                            // look up mCurrentColorPalette, and direct depths are converted by
                            // Utilities.convertToRgb from the pixel's byte offset.
                            switch (mRdpLayer.mCurrentColorPointer.mBitsPerPixel) {
                            case 1:
                                xorMaskMixedColorByte = mRdpLayer.mCurrentColorPointer.mData._xorMaskData[sourcePixelIndex >> 3];
                                // One bit per pixel, most significant bit first; a set bit gives
                                // white and a clear bit black.
                                xorMaskRgbColor = ((xorMaskMixedColorByte >> (7 - (sourcePixelIndex % 8)) & 1) != 0) ? 0x00ffffff : 0;
                                break;

                            case 2:
                                xorMaskMixedColorByte = mRdpLayer.mCurrentColorPointer.mData._xorMaskData[sourcePixelIndex >> 2];
                                // Four 2-bit indices per byte, first pixel in the top bits; e.g.
                                // pixel 5 is in byte 1 at shift (3 - 1) * 2 = 4.
                                xorMaskRgbColor = mRdpLayer.mCurrentColorPalette[(xorMaskMixedColorByte >> (3 - (sourcePixelIndex % 4)) * 2) & 3];
                                break;

                            case 4:
                                xorMaskMixedColorByte = mRdpLayer.mCurrentColorPointer.mData._xorMaskData[sourcePixelIndex >> 1];
                                // Two 4-bit indices per byte, high nibble first; e.g. pixel 3 is
                                // in byte 1 at shift 0, the low nibble.
                                xorMaskRgbColor = mRdpLayer.mCurrentColorPalette[((xorMaskMixedColorByte >> (1 - (sourcePixelIndex % 2)) * 4) & 15)];
                                break;

                            case 8:
                                xorMaskMixedColorByte = mRdpLayer.mCurrentColorPointer.mData._xorMaskData[sourcePixelIndex];
                                // The mask with 0xff turns the signed byte into a 0..255 palette
                                // index.
                                xorMaskRgbColor = mRdpLayer.mCurrentColorPalette[xorMaskMixedColorByte & 0xff];
                                break;

                            case 15:
                            case 16:
                                // Two bytes per pixel, so pixel n starts at byte 2n; 24 and 32 bpp
                                // below use 3n and 4n in the same way.
                                xorMaskRgbColor = Utilities.convertToRgb(mRdpLayer.mCurrentColorPointer.mData._xorMaskData, sourcePixelIndex << 1, mRdpLayer.mCurrentColorPointer.mBitsPerPixel);
                                break;

                            case 24:
                                xorMaskRgbColor = Utilities.convertToRgb(mRdpLayer.mCurrentColorPointer.mData._xorMaskData, sourcePixelIndex * 3, mRdpLayer.mCurrentColorPointer.mBitsPerPixel);
                                break;

                            case 32:
                                xorMaskRgbColor = Utilities.convertToRgb(mRdpLayer.mCurrentColorPointer.mData._xorMaskData, sourcePixelIndex << 2, mRdpLayer.mCurrentColorPointer.mBitsPerPixel);
                                break;

                            // Reached for any other depth, because xorMaskLength returns 0 for it
                            // and so the length check above cannot reject it.
                            default:
                                // Unsupported color depth
                                throw new RuntimeException();
                            }

                            // Maps the source pixel to the buffer: top-down data keeps row order,
                            // while bottom-up data flips it, so in the 27-row example above source
                            // row 0 lands in buffer row 26 and source row 26 in buffer row 0.
                            final int pixelIndex = bottomUp ? (((clippedHeight - 1) - (sourceY - clippedBottom)) * clippedWidth) + (sourceX - clippedLeft) : ((sourceY
                                    - clippedBottom) * clippedWidth) + (sourceX - clippedLeft);

                            // Apply the AndMask.
                            if ((mRdpLayer.mCurrentColorPointer.mData._andMaskData[sourcePixelIndex >> 3] & (byte) (1 << 7 - (sourcePixelIndex % 8))) != 0) {

                                // If AndMask pixel is set then apply the XorMask pixel via bitwise eXclusive OR to the screen pixel
                                mPointerBuffer[pixelIndex] ^= xorMaskRgbColor;

                            } else {

                                // If AndMask pixel is not set then replace the screen pixel with the XorMask pixel
                                mPointerBuffer[pixelIndex] = xorMaskRgbColor;
                            }
                        }
                    }

                    // Create Bitmap with pointer data
                    final Bitmap pointerBitmap = Bitmap.createBitmap(mPointerBuffer, clippedWidth, clippedHeight, Bitmap.Config.RGB_565);

                    // Converts the clipped pointer from remote coordinates to device pixels
                    // relative to the view, e.g. left 500 with view left 400 at zoom 1.27 gives
                    // (int) 127.0 = 127.
                    final int physicalLocalDeskTopAreaLeft = (int) ((clippedPointerRect.left - mLocalDesktopRect.left) * getZoomFactor());
                    final int physicalLocalDeskTopAreaTop = (int) ((clippedPointerRect.top - mLocalDesktopRect.top) * getZoomFactor());
                    final int physicalLocalDeskTopAreaWidth = (int) (clippedWidth * getZoomFactor());
                    final int physicalLocalDeskTopAreaHeight = (int) (clippedHeight * getZoomFactor());
                    final Rect bitmapRect = new Rect(0, 0, clippedWidth, clippedHeight);
                    final Rect canvasRect = new Rect(physicalLocalDeskTopAreaLeft, physicalLocalDeskTopAreaTop, physicalLocalDeskTopAreaLeft + physicalLocalDeskTopAreaWidth,
                            physicalLocalDeskTopAreaTop + physicalLocalDeskTopAreaHeight);
                    // Drawing the whole clipped bitmap into canvasRect scales it by the zoom
                    // factor, just like the desktop around it.
                    canvas.drawBitmap(pointerBitmap, bitmapRect, canvasRect, null);
                    // The temporary bitmap is created for every call, so its memory is released
                    // right after use.
                    pointerBitmap.recycle();
                }
            }
        }
    }

    /**
     * Copies a decoded bitmap into the off-screen bitmap at its destination and marks the affected
     * area dirty.
     */
    @Override
    public void drawBitmap(final int[] bitmap, final BitmapDataHeader bitmapData) {

        // The header's right and bottom edges are inclusive, so one is added to each to get the
        // exclusive edges RdpRect uses; e.g. destLeft 0 and destRight 63 give a width of 64.
        final RdpRect destinationRect = new RdpRect(bitmapData.destLeft, bitmapData.destTop, bitmapData.destRight + 1, bitmapData.destBottom + 1);

        synchronized (mRemoteDesktopRect) {

            mOffScreenCanvas.save();
            // The source rows are bitmapData.width wide and may extend past the inclusive
            // destination edges, so the clip limits drawing to the destination rectangle.
            mOffScreenCanvas.clipRect(destinationRect.left, destinationRect.top, destinationRect.right, destinationRect.bottom);
            mOffScreenCanvas.drawBitmap(bitmap, 0, bitmapData.width, bitmapData.destLeft, bitmapData.destTop, bitmapData.width, bitmapData.height, false, null);
            // The clip bounds at this point are the destination rectangle cut to the bitmap, which
            // is exactly the area that changed.
            final RdpRect changedRect = AndroidRectToRdpRect(mOffScreenCanvas.getClipBounds());
            mOffScreenCanvas.restore();

            markDirty(changedRect);
        }
    }

    /**
     * Fills the whole off-screen bitmap with black; unlike the other drawing methods it checks for
     * a missing canvas and then does nothing at all, not even flagging the screen dirty.
     */
    void clearOffscreenCanvas() {
        final Paint paint = new Paint();
        paint.setAntiAlias(false);
        // Colors here have no alpha byte, so the alpha is set to 255 to make the fill opaque.
        paint.setColor(0x00000000);
        paint.setAlpha(255);

        synchronized (mRemoteDesktopRect) {
            if (mOffScreenCanvas != null) {
                mOffScreenCanvas.save();
                mOffScreenCanvas.drawRect(mRemoteDesktopRect.left, mRemoteDesktopRect.top, mRemoteDesktopRect.right, mRemoteDesktopRect.bottom, paint);
                mOffScreenCanvas.restore();
                mDirty = true;
            }
        }
    }

    /**
     * Fills rect with color on the off-screen bitmap; processBlockTransfer also uses it for its
     * all-black and all-white codes.
     */
    @Override
    public void drawOpaqueRect(final RdpRect rect, final int color) {

        final Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(color);
        // color arrives as 0x00RRGGBB (see 0x00ffffff for white below); without this the paint's
        // alpha would be 0 and the fill would be transparent.
        paint.setAlpha(255);

        synchronized (mRemoteDesktopRect) {
            mOffScreenCanvas.save();
            // Clipping to the rect itself lets getClipBounds return the filled area cut to the
            // bitmap bounds, which becomes the dirty area.
            mOffScreenCanvas.clipRect(rect.left, rect.top, rect.right, rect.bottom);
            mOffScreenCanvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
            final RdpRect changedRect = AndroidRectToRdpRect(mOffScreenCanvas.getClipBounds());
            mOffScreenCanvas.restore();

            markDirty(changedRect);

        }
    }

    /**
     * Applies a ROP3 code to dstRect from srcBitmap (rows dstRect.width() pixels long, starting at
     * offsetInSrcInPixels) and/or pattern. Codes whose result depends on the destination read and
     * rewrite the bitmap one tile at a time; the others write straight into it. Unlisted codes log
     * a warning and leave the bitmap unchanged, but the area is still marked dirty.
     */
    @Override
    public void processBlockTransfer(final int rop3Code, final int[] srcBitmap, final int offsetInSrcInPixels, final Pattern pattern, final RdpRect dstRect) {

        // A ROP3 code gives the result for every combination of pattern, source and destination
        // bits. If the bits selected by 0x33 equal those two places higher, the result does not
        // depend on the source, so the source must be null exactly then, and non-null whenever
        // they differ.
        if (((rop3Code & 0x33) == ((rop3Code >> 2) & 0x33)) != (srcBitmap == null)) {
            // The ROP3 operation does not match the presence of a source bitmap.
            throw new RuntimeException();
        }
        // Same test for the pattern: equal low and high nibbles mean the result ignores the
        // pattern, so pattern must be null exactly then.
        if (((rop3Code & 0x0f) == ((rop3Code >> 4) & 0x0f)) != (pattern == null)) {
            // The ROP3 operation does not match the presence of a pattern.
            throw new RuntimeException();
        }

        // 0xaa leaves the destination unchanged
        if (rop3Code != 0xaa) {

            // The all-black and all-white codes need neither source nor pattern and reduce to
            // opaque fills.
            switch (rop3Code) {

            case 0x00: {
                // = BLACKNESS
                drawOpaqueRect(dstRect, 0x00000000);
                break;
            }
            case 0xff: {
                // = WHITENESS
                drawOpaqueRect(dstRect, 0x00ffffff);
                break;
            }
            default: {
                // The off-screen bitmap is read and written only while its lock is held.
                synchronized (mRemoteDesktopRect) {
                    // Operations which depend on the destination are processed tile by tile
                    if (((rop3Code & 0x55) != ((rop3Code >> 1) & 0x55))) {

                        // Rounds up so that a partial tile is included, e.g. width 300 gives (300
                        // + 127) / 128 = 3 tiles of 128, 128 and 44.
                        final int horizontalTileCount = (dstRect.width() + HORIZONTAL_TILE_SIZE - 1) / HORIZONTAL_TILE_SIZE;
                        final int verticalTileCount = (dstRect.height() + VERTICAL_TILE_SIZE - 1) / VERTICAL_TILE_SIZE;
                        final RdpRect tileRect = new RdpRect();
                        // The source has one row per destination row and no padding, so its stride
                        // is the destination width.
                        final int stride = dstRect.width();

                        for (int i = 0; i < verticalTileCount; i++) {
                            final int offset = i * VERTICAL_TILE_SIZE;
                            tileRect.top = dstRect.top + offset;
                            tileRect.bottom = tileRect.top + VERTICAL_TILE_SIZE;
                            // Source offset of this tile row's first pixel; e.g. a 300-wide
                            // destination puts tile row 1 at offsetInSrcInPixels + 128 * 300.
                            int srcOffset = offsetInSrcInPixels + (offset * stride);

                            for (int j = 0; j < horizontalTileCount; j++) {
                                tileRect.left = dstRect.left + j * HORIZONTAL_TILE_SIZE;
                                tileRect.right = tileRect.left + HORIZONTAL_TILE_SIZE;

                                // Cuts the last tile in each row and column down to the
                                // destination; a tile that misses the destination entirely would
                                // mean the tile count is wrong, so that throws.
                                if (!tileRect.intersect(dstRect)) {
                                    throw new RuntimeException();
                                }

                                final int tileWidth = tileRect.width();
                                final int tileHeight = tileRect.height();
                                // Loads the current destination pixels of the tile, packed with
                                // stride tileWidth, into mBlockTransferBuffer.
                                mOffScreenBitmap.getPixels(mBlockTransferBuffer, 0, tileWidth, tileRect.left, tileRect.top, tileWidth, tileRect.height());

                                // Each case leaves the combined result in mBlockTransferBuffer.
                                // Source operands use srcOffset with the full stride, while the
                                // destination uses offset 0 with stride tileWidth; pattern-only
                                // cases do not touch the source.
                                switch (rop3Code) {

                                case 0x05:
                                    pattern.orInvert(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0x0a:
                                    pattern.andInvertedPattern(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0x11:
                                    // = NOTSRCERASE
                                    RasterOperations.orInvert(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0x22:
                                    RasterOperations.invertAnd(srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0x44:
                                    // = SRCERASE
                                    RasterOperations.invertAnd(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0x55:
                                    // = DSTINVERT
                                    RasterOperations.invert(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth * tileHeight);
                                    break;
                                case 0x5a:
                                    // = PATINVERT
                                    pattern.xor(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0x5f:
                                    pattern.andInvert(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0x66:
                                    // = SRCINVERT
                                    RasterOperations.xor(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0x69:
                                    RasterOperations.xor(srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    pattern.xorInvert(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0x77:
                                    RasterOperations.andInvert(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0x88:
                                    // = SRCAND
                                    RasterOperations.and(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0x99:
                                    RasterOperations.xorInvert(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0xa0:
                                    pattern.and(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0xa5:
                                    pattern.xorInvert(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0xaf:
                                    pattern.orInvertedPattern(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                // Built from three steps: XOR with the pattern, AND with the
                                // source, then XOR with the pattern again.
                                case 0xb8:
                                    pattern.xor(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    RasterOperations.and(srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    pattern.xor(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0xbb:
                                    // = MERGEPAINT
                                    RasterOperations.invertOr(srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0xdd:
                                    RasterOperations.invertOr(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0xee:
                                    // = SRCPAINT
                                    RasterOperations.or(mBlockTransferBuffer, 0, tileWidth, srcBitmap, srcOffset, stride, mBlockTransferBuffer, 0, tileWidth, tileWidth, tileHeight);
                                    break;
                                case 0xf5:
                                    pattern.invertOr(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                case 0xfa:
                                    pattern.or(mBlockTransferBuffer, mBlockTransferBuffer, tileWidth, tileHeight);
                                    break;
                                // An unsupported code leaves the tile as it was read, so writing
                                // it back below changes nothing.
                                default:
                                    Log.w("FenretoRDPClient", "Unsupported ROP 3 code in DrawingEngine.processBlockTransfer()");
                                    break;
                                }
                                // Writes the tile back; the next tile's source begins tileWidth
                                // pixels to the right, e.g. 0, 128 and 256 in a 300-wide
                                // destination.
                                mOffScreenBitmap.setPixels(mBlockTransferBuffer, 0, tileWidth, tileRect.left, tileRect.top, tileWidth, tileHeight);
                                srcOffset += tileWidth;
                            }
                        }

                    } else {

                        // Codes that ignore the destination write their result directly without
                        // reading the bitmap first.
                        switch (rop3Code) {

                        // The pattern is copied plain for 0xf0 and inverted for 0x0f into a tile
                        // buffer, which is then written out tile by tile with the same rounding
                        // and cutting as above.
                        case 0x0f:
                        case 0xf0: {
                            // = ~Pattern or PATCOPY
                            final int horizontalTileCount = (dstRect.width() + HORIZONTAL_TILE_SIZE - 1) / HORIZONTAL_TILE_SIZE;
                            final int verticalTileCount = (dstRect.height() + VERTICAL_TILE_SIZE - 1) / VERTICAL_TILE_SIZE;

                            final RdpRect tileRect = new RdpRect();
                            for (int i = 0; i < verticalTileCount; i++) {
                                tileRect.top = dstRect.top + i * VERTICAL_TILE_SIZE;
                                tileRect.bottom = tileRect.top + VERTICAL_TILE_SIZE;
                                for (int j = 0; j < horizontalTileCount; j++) {
                                    tileRect.left = dstRect.left + j * HORIZONTAL_TILE_SIZE;
                                    tileRect.right = tileRect.left + HORIZONTAL_TILE_SIZE;
                                    if (!tileRect.intersect(dstRect)) {
                                        throw new RuntimeException();
                                    }
                                    if (rop3Code == 0xf0) {
                                        pattern.replicate(mBlockTransferBuffer, tileRect.width(), tileRect.height());
                                    } else {
                                        pattern.replicateInverted(mBlockTransferBuffer, tileRect.width(), tileRect.height());
                                    }
                                    mOffScreenBitmap.setPixels(mBlockTransferBuffer, 0, tileRect.width(), tileRect.left, tileRect.top, tileRect.width(), tileRect.height());
                                }
                            }
                            break;
                        }
                        // Inverts every element of the caller's srcBitmap array in place, not only
                        // the copied area, then copies the dstRect-sized block starting at
                        // offsetInSrcInPixels.
                        case 0x33:
                            // = NOTSRCCOPY
                            RasterOperations.invert(srcBitmap, srcBitmap, srcBitmap.length);
                            mOffScreenBitmap.setPixels(srcBitmap, offsetInSrcInPixels, dstRect.width(), dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
                            break;
                        // Combines the pattern into the caller's srcBitmap in place, over
                        // dstRect's width and height starting at index 0, then copies from
                        // offsetInSrcInPixels.
                        case 0xc0:
                            // = MERGECOPY
                            pattern.and(srcBitmap, srcBitmap, dstRect.width(), dstRect.height());
                            mOffScreenBitmap.setPixels(srcBitmap, offsetInSrcInPixels, dstRect.width(), dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
                            break;
                        // A plain copy of the source block into the destination.
                        case 0xcc:
                            // = SRCCOPY
                            mOffScreenBitmap.setPixels(srcBitmap, offsetInSrcInPixels, dstRect.width(), dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
                            break;
                        default:
                            Log.w("FenretoRDPClient", "Unsupported ROP 3 code in DrawingEngine.processBlockTransfer()");
                            break;
                        }
                    }
                    // All branches of the default case report the whole destination rectangle;
                    // markDirty ignores it if it is not visible.
                    markDirty(dstRect);
                    break;
                }
            }

            }
        }
    }

    /**
     * Copies a block of the off-screen bitmap onto another area of it, which may overlap, with a
     * ROP3 code that must not use a pattern, since null is passed as the pattern. The work is
     * split into tiles, each read into mScreenBlockTransferBuffer and handed to
     * processBlockTransfer.
     */
    @Override
    public void processScreenBlockTransfer(final int rop3Code, final int srcLeft, final int srcTop, final RdpRect dstRect) {

        final int horizontalTileCount = (dstRect.width() + HORIZONTAL_TILE_SIZE - 1) / HORIZONTAL_TILE_SIZE;
        final int verticalTileCount = (dstRect.height() + VERTICAL_TILE_SIZE - 1) / VERTICAL_TILE_SIZE;

        final RdpRect tileRect = new RdpRect();

        // The tile order is chosen so that source tiles are read before they are overwritten
        if ((srcLeft > dstRect.left)) {
            // Tile order depends on the direction of the move, so that in overlapping areas each
            // tile's source is read before a tile written earlier covers it; here the source lies
            // right of and below the destination, so rows go top to bottom and columns left to
            // right.
            if (srcTop > dstRect.top) {
                for (int i = 0; i < verticalTileCount; i++) {
                    for (int j = 0; j < horizontalTileCount; j++) {
                        processScreenBlockTransferTile(rop3Code, srcLeft, srcTop, dstRect, i, j, tileRect);
                    }
                }
            } else {
                // Here we draw from bottom left to right top
                for (int i = verticalTileCount - 1; i >= 0; i--) {
                    for (int j = 0; j < horizontalTileCount; j++) {
                        processScreenBlockTransferTile(rop3Code, srcLeft, srcTop, dstRect, i, j, tileRect);
                    }
                }
            }
        } else {
            // Source at or left of the destination: columns run right to left; rows still run top
            // to bottom when the source lies lower.
            if (srcTop > dstRect.top) {
                // Here we draw from right top to bottom left
                for (int i = 0; i < verticalTileCount; i++) {
                    for (int j = horizontalTileCount - 1; j >= 0; j--) {
                        processScreenBlockTransferTile(rop3Code, srcLeft, srcTop, dstRect, i, j, tileRect);
                    }
                }
            } else {
                // Here we draw from right bottom to top left
                for (int i = verticalTileCount - 1; i >= 0; i--) {
                    for (int j = horizontalTileCount - 1; j >= 0; j--) {
                        processScreenBlockTransferTile(rop3Code, srcLeft, srcTop, dstRect, i, j, tileRect);
                    }
                }
            }
        }
    }

    /**
     * Places tile (i, j) in both rectangles with the same offset, e.g. i = 1, j = 2 puts the
     * destination tile at (dstRect.left + 256, dstRect.top + 128) and its source at (srcLeft +
     * 256, srcTop + 128).
     */
    private void processScreenBlockTransferTile(final int rop3Code, final int srcLeft, final int srcTop, final RdpRect dstRect, final int i, final int j, final RdpRect tileRect) {

        final int dstOffsetTop = i * VERTICAL_TILE_SIZE;
        tileRect.top = dstRect.top + dstOffsetTop;
        tileRect.bottom = tileRect.top + VERTICAL_TILE_SIZE;
        final int srcOffsetTop = srcTop + dstOffsetTop;

        final int dstOffsetLeft = j * HORIZONTAL_TILE_SIZE;
        tileRect.left = dstRect.left + dstOffsetLeft;
        tileRect.right = tileRect.left + HORIZONTAL_TILE_SIZE;
        final int srcOffsetLeft = srcLeft + dstOffsetLeft;

        // Cuts the last tile of a row or column to the destination; a tile outside it would mean a
        // wrong tile count.
        if (!tileRect.intersect(dstRect)) {
            throw new RuntimeException();
        }

        // Passing tileRect as the destination with offset 0 makes processBlockTransfer's stride
        // equal the tile width, which matches how the source tile was packed; that call also marks
        // each tile dirty.
        synchronized (mRemoteDesktopRect) {
            mOffScreenBitmap.getPixels(mScreenBlockTransferBuffer, 0, tileRect.width(), srcOffsetLeft, srcOffsetTop, tileRect.width(), tileRect.height());
            processBlockTransfer(rop3Code, mScreenBlockTransferBuffer, 0, null, tileRect);
        }
    }

    /**
     * Returns how many XOR-mask bytes a pointer of pixelCount pixels needs at the given depth,
     * rounding partial bytes up, e.g. 32 * 32 pixels at 24 bpp need 3072 bytes.
     */
    private static long xorMaskLength(final int bitsPerPixel, final long pixelCount) {
        switch (bitsPerPixel) {
        case 1:
            return (pixelCount + 7) / 8;
        case 2:
            return (pixelCount + 3) / 4;
        case 4:
            return (pixelCount + 1) / 2;
        case 8:
            return pixelCount;
        case 15:
        case 16:
            return pixelCount * 2;
        case 24:
            return pixelCount * 3;
        case 32:
            return pixelCount * 4;
        default:
            // Unknown depths need no bytes here, so drawPointer's length check passes and its
            // decoding switch rejects them instead.
            return 0;
        }
    }

    /**
     * Accepts an area only if it lies inside the off-screen bitmap and fits in mSaveBitmapBuffer
     * from position on; the sums and the product use long so large values cannot overflow and slip
     * through.
     */
    private boolean isSaveBitmapAreaValid(final long position, final int left, final int top, final int width, final int height) {
        return (position >= 0) && (width >= 0) && (height >= 0) && (left >= 0) && (top >= 0)
                && (((long) left + width) <= mOffScreenBitmap.getWidth()) && (((long) top + height) <= mOffScreenBitmap.getHeight())
                && ((position + ((long) width * height)) <= mSaveBitmapBuffer.length);
    }

    /**
     * Copies a screen area into mSaveBitmapBuffer at position, with row stride width; an
     * out-of-range area is logged and ignored.
     */
    @Override
    public void processSaveBitmap(long position, int left, int top, int width, int height) {
        synchronized (mRemoteDesktopRect) {
            if (!isSaveBitmapAreaValid(position, left, top, width, height)) {
                Log.w("FenretoRDPClient", "Save bitmap area out of range in DrawingEngine.processSaveBitmap()");
                return;
            }
            // The cast is exact because the check above keeps position at most the buffer length.
            mOffScreenBitmap.getPixels(mSaveBitmapBuffer, (int) position, width, left, top, width, height);
        }
    }

    /**
     * Writes a previously saved area back to the screen from the same buffer position and layout,
     * and marks it dirty; an out-of-range area is logged and ignored.
     */
    @Override
    public void processRestoreBitmap(long position, int left, int top, int width, int height) {
        synchronized (mRemoteDesktopRect) {
            if (!isSaveBitmapAreaValid(position, left, top, width, height)) {
                Log.w("FenretoRDPClient", "Save bitmap area out of range in DrawingEngine.processRestoreBitmap()");
                return;
            }
            mOffScreenBitmap.setPixels(mSaveBitmapBuffer, (int) position, width, left, top, width, height);
            markDirty(new RdpRect(left, top, left + width, top + height));
        }
    }

    /**
     * Draws a line according to a ROP2 code from 1 to 16. Codes that ignore the destination become
     * a canvas line in a fixed or derived color, code 11 draws nothing, and the rest are drawn
     * pixel by pixel and mixed with the destination. Any other code throws RdplibException.
     */
    @Override
    public void drawLine(final int rop2Code, final int startX, final int startY, final int endX, final int endY, final int color, final RdpRect brushRect) throws RdplibException {

        synchronized (mRemoteDesktopRect) {

            RdpRect changedRect = null;
            switch (rop2Code) {
            case 1:
                changedRect = drawSolidLine(startX, startY, endX, endY, 0x00000000, brushRect);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                changedRect = drawLineMixedWithDestination(rop2Code, startX, startY, endX, endY, color, brushRect);
                break;
            case 4:
                // Draws with the inverted pen color; drawSolidLine forces the top byte to 0xff
                // anyway, so the inverted top byte does not matter.
                changedRect = drawSolidLine(startX, startY, endX, endY, ~color, brushRect);
                break;
            case 11:
                // ROP2 code for no operation
                break;
            case 13:
                changedRect = drawSolidLine(startX, startY, endX, endY, color, brushRect);
                break;
            case 16:
                changedRect = drawSolidLine(startX, startY, endX, endY, 0x00ffffff, brushRect);
                break;
            default:
                throw new RdplibException("Invalid ROP2 code: " + rop2Code);
            }

            // null only for the no-op code; a fully clipped mixed line returns an empty rect,
            // which markDirty ignores.
            if (changedRect != null) {
                markDirty(changedRect);
            }
        }
    }

    // Uses the Bresenham algorithm and mixes the color with the destination
    // for the ROP2 codes handled in setPixelMixedWithDestination().
    private RdpRect drawLineMixedWithDestination(final int rop2Code, int startX, int startY, final int endX, final int endY, final int color, final RdpRect clipRect) {

        // Bounds of the line
        final RdpRect brushRect = new RdpRect(startX < endX ? startX : endX, startY < endY ? startY : endY, (startX > endX ? startX : endX) + 1, (startY > endY ? startY : endY) + 1);

        // Check for the intersection of the bounds with the clip bounds and possibly correct the fill area according to it.
        if (!brushRect.intersect(clipRect)) {
            // Empty fill area because the drawing is fully clipped.
            return new RdpRect();
        }

        // Bresenham
        int dx, dy, stepy, stepx, fraction;

        /* distance to travel in X and Y */
        dy = (endY - startY);
        // The differences become absolute values with separate step signs, so one loop serves all
        // eight directions.
        dx = (endX - startX);

        /* Step in Y direction */
        if (dy < 0) {
            dy = -dy;
            stepy = -1;
        } else {
            stepy = 1;
        }

        /* Step in X direction */
        if (dx < 0) {
            dx = -dx;
            stepx = -1;
        } else {
            stepx = 1;
        }

        // Doubling both distances keeps the error term an integer when half a pixel is compared.
        dy <<= 1;
        dx <<= 1;

        // The start point is drawn first; each loop step then advances one pixel along the major
        // axis until it reaches the end point.
        setPixelMixedWithDestination(brushRect, rop2Code, color, startX, startY);

        // Line mostly horizontal
        if (dx > dy) {
            // Example (0,0) to (4,2): dx = 8, dy = 4, fraction starts at 0, and the loop draws
            // (1,1), (2,1), (3,2), (4,2), stepping y whenever fraction is not negative.
            fraction = dy - (dx >> 1); // same as 2 * Dy - Dx

            while (startX != endX) {
                if (fraction >= 0) {
                    startY += stepy;
                    fraction -= dx; // same as fraction -= 2 * Dx
                }
                startX += stepx;
                fraction += dy; // same as fraction += 2 * Dy
                setPixelMixedWithDestination(brushRect, rop2Code, color, startX, startY);
            }

            // Line mostly vertical
        } else {
            // The same scheme with the axes swapped: y advances every step and x only when the
            // error term is not negative.
            fraction = dx - (dy >> 1);
            while (startY != endY) {
                if (fraction >= 0) {
                    startX += stepx;
                    fraction -= dy;
                }
                startY += stepy;
                fraction += dx;
                setPixelMixedWithDestination(brushRect, rop2Code, color, startX, startY);
            }
        }
        // The returned bounds cover the whole clipped bounding box of the line, which is what the
        // caller marks dirty.
        return brushRect;
    }

    /**
     * Applies one ROP2 mix at (x, y), skipping points outside brushRect, which is the line's
     * bounding box already cut to the clip. The mixes operate on all 32 bits, including the alpha
     * byte returned by getPixel.
     */
    private void setPixelMixedWithDestination(final RdpRect brushRect, final int rop2Code, final int color, final int x, final int y) {

        // This test is the only clipping of the Bresenham points and also keeps getPixel/setPixel
        // inside the bitmap when the clip is.
        if (brushRect.contains(x, y)) {
            int destinationPixel = mOffScreenBitmap.getPixel(x, y);
            switch (rop2Code) {
            case 2:
                // ~(pen | dest)
                destinationPixel = ~(color | destinationPixel);
                break;
            case 3:
                // dest & ~pen
                destinationPixel = destinationPixel & ~color;
                break;
            case 5:
                // pen & ~dest
                destinationPixel = ~destinationPixel & color;
                break;
            // XOR with all ones inverts every bit, the same as ~destinationPixel.
            case 6:
                // ~dest
                destinationPixel = destinationPixel ^ 0xffffffff;
                break;
            case 7:
                // dest ^ pen
                destinationPixel = destinationPixel ^ color;
                break;
            case 8:
                // ~(pen & dest)
                destinationPixel = ~(color & destinationPixel);
                break;
            case 9:
                // pen & dest
                destinationPixel = destinationPixel & color;
                break;
            case 10:
                // ~(pen ^ dest)
                destinationPixel = ~(color ^ destinationPixel);
                break;
            case 12:
                // dest | ~pen
                destinationPixel = destinationPixel | ~color;
                break;
            case 14:
                // pen | ~dest
                destinationPixel = ~destinationPixel | color;
                break;
            case 15:
                // pen | dest
                destinationPixel = destinationPixel | color;
                break;
            default:
                // Should not happen because this value has already been checked
                throw new RuntimeException();
            }
            // The mixed value is stored back as the new destination pixel.
            mOffScreenBitmap.setPixel(x, y, destinationPixel);
        }
    }

    /**
     * Draws a one-pixel line in a fixed color through the canvas, clipped to clipRect, and returns
     * the clip bounds as the changed area, which can be larger than the line itself.
     */
    private RdpRect drawSolidLine(final int startX, final int startY, final int endX, final int endY, final int color, final RdpRect clipRect) {

        final Paint paint = new Paint();
        // Forces full alpha because the passed colors have no alpha byte.
        paint.setColor(color | 0xff000000);
        // A stroke width of 0 makes Android draw a hairline, one pixel wide.
        paint.setStrokeWidth(0);

        mOffScreenCanvas.save();
        mOffScreenCanvas.clipRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        mOffScreenCanvas.drawLine(startX, startY, endX, endY, paint);
        // The clip bounds are clipRect cut to the bitmap, so drawing outside the bitmap never
        // counts as changed.
        final RdpRect changedRect = AndroidRectToRdpRect(mOffScreenCanvas.getClipBounds());
        mOffScreenCanvas.restore();
        return changedRect;
    }

    /**
     * Draws the set bits of a glyph in foregroundColor at origin plus the glyph offset, clipped to
     * clipRect; unset bits leave the existing pixels visible, so the glyph background is
     * transparent.
     */
    @Override
    public void drawGlyph(final CacheGlyphDataBase glyph, final int originX, final int originY, final int foregroundColor, final RdpRect clipRect) {

        final int glyphWidth = glyph.getWidth();
        final int glyphHeight = glyph.getHeight();
        // Only left and top are known at first; right and bottom follow from the glyph size.
        final RdpRect destinationRect = new RdpRect(originX + glyph.getX(), originY + glyph.getY(), 0, 0);
        destinationRect.right = destinationRect.left + glyphWidth;
        destinationRect.bottom = destinationRect.top + glyphHeight;

        // A glyph entirely outside the clip draws nothing and marks nothing dirty.
        if (!RdpRect.intersects(destinationRect, clipRect)) {
            return;
        }

        // Each clipped amount is the number of glyph columns or rows cut on that side, while
        // destinationRect is shrunk to the visible part; e.g. a glyph starting at x = 7 with clip
        // left 10 has clippedLeft 3.
        int clippedLeft = 0;
        if (destinationRect.left < clipRect.left) {
            clippedLeft = clipRect.left - destinationRect.left;
            destinationRect.left = clipRect.left;
        }
        int clippedTop = 0;
        if (destinationRect.top < clipRect.top) {
            clippedTop = clipRect.top - destinationRect.top;
            destinationRect.top = clipRect.top;
        }
        int clippedRight = 0;
        if (destinationRect.right > clipRect.right) {
            clippedRight = (destinationRect.right - clipRect.right);
            destinationRect.right = clipRect.right;
        }
        int clippedBottom = 0;
        if (destinationRect.bottom > clipRect.bottom) {
            clippedBottom = destinationRect.bottom - clipRect.bottom;
            destinationRect.bottom = clipRect.bottom;
        }

        synchronized (mRemoteDesktopRect) {
            final BitSet glyphBitmap = glyph.getBitmap();

            final int destinationRectWidth = destinationRect.width();
            final int destinationRectHeight = destinationRect.height();
            final int size = destinationRectWidth * destinationRectHeight;
            // The buffer only needs the visible area and is grown when a larger one comes along.
            if ((mGlyphBuffer == null) || (mGlyphBuffer.length < size)) {
                mGlyphBuffer = new int[size];
            }
            // Reads the current pixels so that unset glyph bits keep the background.
            mOffScreenBitmap.getPixels(mGlyphBuffer, 0, destinationRectWidth, destinationRect.left, destinationRect.top, destinationRectWidth, destinationRectHeight);

            // Glyph bits are stored row by row with glyphWidth bits per row; the first row used is
            // clippedTop.
            int sourceIndex = clippedTop * glyphWidth;
            int destinationIndex = 0;

            for (int sourceY = clippedTop; sourceY < glyphHeight - clippedBottom; sourceY++) {
                for (int sourceX = clippedLeft; sourceX < glyphWidth - clippedRight; sourceX++) {
                    // Bit index is the glyph row start plus the column, e.g. row 2 and column 5 of
                    // a 10-wide glyph is bit 25.
                    if (glyphBitmap.get(sourceIndex + sourceX)) {
                        // Subtracting clippedLeft aligns the first visible glyph column with
                        // buffer column 0, e.g. clippedLeft 3 puts sourceX 3 at the start of the
                        // row.
                        mGlyphBuffer[(destinationIndex - clippedLeft) + sourceX] = foregroundColor;
                    }
                }
                sourceIndex += glyphWidth;
                destinationIndex += destinationRectWidth;
            }
            // Writes the updated visible area back in one call.
            mOffScreenBitmap.setPixels(mGlyphBuffer, 0, destinationRect.width(), destinationRect.left, destinationRect.top, destinationRect.width(), destinationRect.height());
            // The whole clip rectangle is reported, which covers the glyph but may be larger.
            markDirty(clipRect);
        }
    }

    /**
     * Raises mDirty when the changed area overlaps the visible view; empty rectangles on either
     * side never count, and an already raised flag stays raised.
     */
    protected void markDirty(final RdpRect changedRect) {
        synchronized (mLocalDesktopRect) {
            // Only ever sets the flag; it is never cleared here.
            mDirty |= !mLocalDesktopRect.isEmpty() && !changedRect.isEmpty() && RdpRect.intersects(mLocalDesktopRect, changedRect);
        }
    }

    /**
     * Call this if the screen content has changed.
     * This call flags that screen content for re-rendering.
     */
    @Override
    public void markDirty() {
        // Flags the screen for redraw whatever area changed, without checking overlap with the
        // view.
        mDirty = true;
    }

    /**
     * Converts an android.graphics.Rect to an RdpRect.
     */
    RdpRect AndroidRectToRdpRect(final Rect androidRect) {
        // Copies all four edges as they are; Rect and RdpRect use the same left/top/right/bottom
        // layout.
        return new RdpRect(androidRect.left, androidRect.top, androidRect.right, androidRect.bottom);
    }

    /**
     * Sets the zoom factor index and updates the zoom controls.
     */
    void setZoomFactorIndex(final int zoomFactorIndex) {
        // Does no bounds check; callers keep the index between mMinZoomFactorIndex and
        // mMaxZoomFactorIndex, and the controls are refreshed for the new value.
        mZoomFactorIndex = zoomFactorIndex;
        updateZoomControls();
    }
}
