/*
 * Renders drawing operations into an offscreen RGB_565 bitmap and, on each onStart pass, copies
 * the visible part of that bitmap, scaled, onto a SurfaceHolder canvas. onStop must have run
 * first, because it creates the bitmap and the Canvas that every drawing method writes through.
 * Methods that change pixels take the viewport lock and report the changed area through
 * invalidateRect. onStart reads and clears the inherited dirty, pendingUpdate and scrolled flags
 * under that same lock. Raster operations run either on whole rectangles or on 128x128 tiles
 * staged in fixed tile buffers, and the pointer image is put into the bitmap only for the copy to
 * the surface, then undone from a saved backup.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.fenreto.rdplib.RdplibException;

import java.util.BitSet;

/**
 * viewport, scrollRect, scale, contentWidth, contentHeight, context, host and the three change
 * flags are not declared here and are used as shared state; viewport also serves as the lock
 * between bitmap writes and the surface copy.
 */
public final class BitmapSurfaceRenderer extends DrawingOrderHandler implements SurfaceTarget {
    /**
     * Static, so every instance shares it; bitmap filtering smooths the image when onStart scales
     * it onto the surface.
     */
    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Cursor rectangle clipped to scrollRect and viewport; kept after drawCursor so onStart knows
     * where to write backupPixels back.
     */
    private final IntRect cursorBounds = new IntRect();
    /**
     * Unclipped cursor rectangle (pointer position minus hotspot), compared with cursorBounds to
     * find how many image rows and columns were clipped away.
     */
    private final IntRect cursorFrame = new IntRect();
    /**
     * CLEAR transfer mode makes every rectangle drawn with this paint transparent, whatever the
     * paint colour.
     */
    private final Paint clearPaint = new Paint();
    /**
     * Source tile for drawDestBlt, passed to drawPolyline as its source array.
     */
    private int[] rowBuffer;
    /**
     * Destination pixels under a glyph in drawGlyphs; grown when a larger glyph arrives, never
     * shrunk.
     */
    private int[] spritePixels;
    /**
     * Pixels under the cursor before compositing, stored with the clipped cursor width as stride.
     */
    private int[] backupPixels;
    /**
     * Fixed-size store shared by drawOffscreenCache and drawScreenSurface; its length is the upper
     * bound isFrameRegionValid checks every offset against.
     */
    private int[] frameBuffer;
    /**
     * Working copy in which the cursor is composited before it goes back into the bitmap.
     */
    private int[] scratchPixels;
    /**
     * Allocated on first use by raster code 226 as one tile of intermediate results, then reused.
     */
    private int[] tempPixels;
    /**
     * Destination tile that drawPolyline reads, transforms and writes back; also receives
     * pattern-only output.
     */
    private int[] tileBuffer;
    /**
     * True from the moment drawCursor changes the bitmap until onStart restores backupPixels.
     */
    private boolean cursorPending;
    /**
     * Carries the current line colour into applyPixelOp; drawMemBlt sets it before the first pixel
     * is combined.
     */
    private int penColor;
    /**
     * Null until onStop runs; onStart skips drawing while it is null.
     */
    private Bitmap bitmap = null;
    private Canvas bitmapCanvas = null;
    /**
     * Must be set before onStart, which locks its canvas without a null check.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Only buffers are allocated here; the bitmap and its canvas come from onStop.
     */
    public BitmapSurfaceRenderer(RdpClientEngine context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // buffers for one 128x128 tile
        rowBuffer = new int[16384];
        tileBuffer = new int[16384];
        // Fixed length, so any frame region that would run past its end is rejected rather than
        // grown into.
        frameBuffer = new int[230400];
    }

    @Override
    public final void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * The flags are cleared even when a later check returns early, so the changes they marked are
     * not redrawn until something raises a flag again.
     */
    @Override
    public final void onStart() {
        synchronized (viewport) {
            boolean frameDirty = this.dirty;
            this.dirty = false;
            boolean cursorDirty = this.pendingUpdate;
            this.pendingUpdate = false;
            boolean screenDirty = this.scrolled;
            this.scrolled = false;
            if (!frameDirty && !cursorDirty && !screenDirty) {
                return;
            }
            // Locks are taken in the order viewport then scrollRect; other code taking both must
            // keep that order or the two threads can deadlock.
            synchronized (scrollRect) {
                if (scrollRect.left < scrollRect.right && scrollRect.top < scrollRect.bottom
                        && viewport.left < viewport.right && viewport.top < viewport.bottom) {
                    // The part of the viewport inside scrollRect; it is used directly as the
                    // source rectangle in the bitmap.
                    IntRect updateRect = new IntRect(viewport);
                    if (!updateRect.intersect(scrollRect.left, scrollRect.top, scrollRect.right, scrollRect.bottom)) {
                        return;
                    }
                    IntRect destRect = new IntRect(updateRect);
                    // When scrollRect starts at negative coordinates, for example left -40, the
                    // image lands 40 units in from the surface's left edge; otherwise it starts at
                    // 0.
                    destRect.moveTo(Math.max(-scrollRect.left, 0), Math.max(-scrollRect.top, 0));
                    float scale = this.scale;
                    // Scales to surface pixels; a left or top of 0 stays 0 and a right or bottom
                    // of 0 becomes the full content size. Example: scale 1.5 with destRect
                    // (0,0,400,300) gives (0,0,600,450).
                    Rect targetRect = new Rect(destRect.left == 0 ? 0 : (int) (destRect.left * scale), destRect.top == 0 ? 0 : (int) (destRect.top * scale), destRect.right == 0 ? contentWidth : (int) (destRect.right * scale), destRect.bottom == 0 ? contentHeight : (int) (destRect.bottom * scale));
                    Canvas surfaceCanvas = null;
                    try {
                        // lockCanvas can return null; then nothing is drawn and the finally block
                        // has nothing to unlock.
                        if ((surfaceCanvas = this.surfaceHolder.lockCanvas()) != null) {
                            // clear the surface areas outside the drawn image
                            if (targetRect.left > 0) {
                                surfaceCanvas.drawRect(0, 0, targetRect.left, contentHeight, clearPaint);
                            }
                            if (targetRect.right < contentWidth) {
                                surfaceCanvas.drawRect(targetRect.right, 0, contentWidth, contentHeight, clearPaint);
                            }
                            if (targetRect.top > 0) {
                                surfaceCanvas.drawRect(0, 0, contentWidth, targetRect.top, clearPaint);
                            }
                            if (targetRect.bottom < contentHeight) {
                                surfaceCanvas.drawRect(0, targetRect.bottom, contentWidth, contentHeight, clearPaint);
                            }
                            if (bitmap != null) {
                                // The pointer is drawn into the bitmap just before the copy, so
                                // the surface shows it while the bitmap afterwards holds only
                                // desktop content.
                                drawCursor();
                                surfaceCanvas.drawBitmap(bitmap, (new Rect(updateRect.left, updateRect.top, updateRect.right,
                                        updateRect.bottom)), targetRect, bitmapPaint);
                                if (cursorPending) {
                                    // restore the pixels that were under the cursor
                                    cursorPending = false;
                                    // The same clipped width serves as stride and width because
                                    // backupPixels was filled with that stride in drawCursor.
                                    bitmapCanvas.drawBitmap(backupPixels, 0, cursorBounds.right - cursorBounds.left,
                                            cursorBounds.left, cursorBounds.top, cursorBounds.right - cursorBounds.left,
                                            cursorBounds.bottom - cursorBounds.top, false, null);
                                }
                            }
                        }
                    } catch (RdplibException cE) {
                        // The exception is only printed; the finally block still posts the canvas
                        // so the surface is not left locked.
                        cE.printStackTrace();
                    } finally {
                        if (surfaceCanvas != null) {
                            surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the bitmap with a new one sized to the viewport, so all earlier content is gone;
     * recycle frees the old pixel memory, and an empty viewport makes createBitmap throw.
     */
    @Override
    public final void onStop() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(viewport.right - viewport.left,
                viewport.bottom - viewport.top,
                Bitmap.Config.RGB_565);
        bitmapCanvas = new Canvas(bitmap);
    }

    /**
     * Composites the last pointer image into the bitmap at the pointer position minus its hotspot,
     * clipped to scrollRect and viewport, after copying the covered pixels into backupPixels; with
     * no image or nothing visible it returns and cursorPending stays unchanged.
     */
    private void drawCursor() throws RdplibException {
        BitmapDecoder cursorBitmap = context.rdpLayer.lastBitmap;
        if (cursorBitmap != null) {
            int bitmapWidth;
            int bitmapHeight;
            int bitmapBpp;
            boolean bitmapFlipped;
            boolean bitmap32bpp;
            Point point = host.eventHandler.getPosition();
            ShortPair origin = cursorBitmap.header.origin;
            cursorFrame.left = point.x - origin.first;
            cursorFrame.top = point.y - origin.second;
            bitmapWidth = cursorBitmap.header.width;
            bitmapHeight = cursorBitmap.header.height;
            cursorFrame.right = cursorFrame.left + bitmapWidth;
            cursorFrame.bottom = cursorFrame.top + bitmapHeight;
            cursorBounds.set(cursorFrame);
            if (!(cursorBounds.left < cursorBounds.right && cursorBounds.top < cursorBounds.bottom)) return;
            if (!(scrollRect.left < scrollRect.right && scrollRect.top < scrollRect.bottom)) return;
            if (!cursorBounds.intersect(scrollRect.left, scrollRect.top, scrollRect.right, scrollRect.bottom)) {
                return;
            }
            if (!cursorBounds.intersect(viewport.left, viewport.top, viewport.right, viewport.bottom)) {
                return;
            }
            // all cursor formats except 1 bpp are stored bottom-up
            bitmapFlipped = (bitmapBpp = cursorBitmap.bpp) != 1;
            bitmap32bpp = bitmapBpp == 32;
            // Example: a 32x32 cursor framed at left -5 with bounds left 0 gives bitmapOffsetX 5
            // and bitmapOffsetWidth 0, so image columns 5 to 31 fill bounds columns 0 to 26.
            int bitmapOffsetX = cursorBounds.left - cursorFrame.left;
            int bitmapOffsetWidth = cursorFrame.right - cursorBounds.right;
            // For bottom-up images the first stored rows are the bottom of the frame, so the rows
            // skipped at the start and at the end of the row loop swap places.
            int bitmapOffsetY = bitmapFlipped ? cursorBounds.top - cursorFrame.top : cursorFrame.bottom - cursorBounds.bottom;
            int bitmapOffsetHeight = bitmapFlipped ? cursorFrame.bottom - cursorBounds.bottom : cursorBounds.top - cursorFrame.top;
            int boundsWidth = cursorBounds.right - cursorBounds.left;
            int boundsHeight = cursorBounds.bottom - cursorBounds.top;
            int bufferLength = boundsWidth * boundsHeight;
            // Both buffers only grow; a smaller cursor reuses the front of the larger arrays.
            if (scratchPixels == null || scratchPixels.length < bufferLength) {
                scratchPixels = new int[bufferLength];
            }
            if (backupPixels == null || backupPixels.length < bufferLength) {
                backupPixels = new int[bufferLength];
            }
            bitmap.getPixels(scratchPixels, 0, boundsWidth,
                    cursorBounds.left, cursorBounds.top,
                    boundsWidth, boundsHeight);
            // The untouched copy is what onStart writes back after the surface copy.
            System.arraycopy(scratchPixels, 0, backupPixels, 0, bufferLength);
            int[] bitmapPixels = cursorBitmap.pixels;
            byte[] bitmapMask = cursorBitmap.header.mask;
            for (int y = bitmapOffsetHeight; y < bitmapHeight - bitmapOffsetY; y++) {
                int yWidth = y * bitmapWidth;
                for (int x = bitmapOffsetX; x < bitmapWidth - bitmapOffsetWidth; x++) {
                    // sourceIndex also addresses the mask one bit per pixel, most significant bit
                    // first: index 10 tests byte 1 with bit 0x20.
                    int sourceIndex = yWidth + x;
                    // Bottom-up rows are written from the last row of the clipped area upward, so
                    // the image appears the right way up.
                    int destIndex = (bitmapFlipped ? boundsHeight - 1 - (y - bitmapOffsetHeight) : y - bitmapOffsetHeight) * boundsWidth + (x - bitmapOffsetX);
                    // a set mask bit XORs the cursor pixel onto the screen, a clear bit replaces it
                    if (0 != (bitmapMask[sourceIndex / 8] & (byte) (1 << 7 - sourceIndex % 8))) {
                        scratchPixels[destIndex] = scratchPixels[destIndex] ^ bitmapPixels[sourceIndex];
                    } else {
                        scratchPixels[destIndex] = bitmapPixels[sourceIndex] ^ 0;
                    }
                }
            }
            // The alpha flag is set only for 32 bpp cursor images.
            bitmapCanvas.drawBitmap(scratchPixels, 0, boundsWidth,
                    cursorBounds.left, cursorBounds.top,
                    boundsWidth, boundsHeight, bitmap32bpp, null);
            // Tells onStart to restore backupPixels once the surface copy is done.
            cursorPending = true;
        }
    }

    /**
     * Draws the pixel array at (srcOffset, srcLength) with srcStart as both stride and width and
     * srcEnd as height, clipped to the destination rectangle; the canvas clip afterwards, that
     * rectangle cut to the bitmap, is reported dirty.
     */
    @Override
    public final void drawColorBitmap(int[] pixels, int srcOffset, int srcLength, int srcStart, int srcEnd,
                                      int destX, int destY, int destWidth, int destHeight, boolean useAlpha) {
        synchronized (viewport) {
            // save and restore keep this clip from limiting later drawing on the shared canvas.
            bitmapCanvas.save();
            bitmapCanvas.clipRect(destX, destY, destX + destWidth, destY + destHeight);
            bitmapCanvas.drawBitmap(pixels, 0, srcStart, srcOffset, srcLength, srcStart, srcEnd, useAlpha, null);
            Rect clipBounds = bitmapCanvas.getClipBounds();
            IntRect dirtyIntRect = new IntRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
            bitmapCanvas.restore();
            invalidateRect(dirtyIntRect);
        }
    }

    /**
     * Fills bounds with a solid colour; alpha is forced to 255 because colours passed in, such as
     * 0, carry no alpha, so 0 paints opaque black rather than nothing.
     */
    @Override
    public final void drawCursor(IntRect bounds, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(color);
        paint.setAlpha(255);
        synchronized (viewport) {
            bitmapCanvas.save();
            bitmapCanvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
            bitmapCanvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            Rect clipBounds = bitmapCanvas.getClipBounds();
            IntRect dirtyIntRect = new IntRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
            bitmapCanvas.restore();
            invalidateRect(dirtyIntRect);
        }
    }

    /**
     * Applies an 8-bit ternary raster code over bounds: bit (P<<2)|(S<<1)|D of code is the result
     * for pattern P, source S and destination D. p holds the source from offset d with stride
     * equal to the bounds width, and processor is paired with the pattern bits.
     */
    @Override
    public final void drawPolyline(int code, int[] p, int d, SampleProcessor processor, IntRect bounds) {
        // the source array must be given exactly when the raster operation reads the source
        int mask0 = code & 51;
        // Example: code 204 gives 204&51 = 0 but (204>>2)&51 = 51, so it reads the source and p
        // must not be null; an equal pair requires p to be null.
        int mask1 = code >> 2 & 51;
        if ((mask0 == mask1) != (p == null)) throw new RuntimeException();
        // the same for the pattern
        mask0 = code & 15;
        // Code 204 gives 204&15 = 12 = (204>>4)&15, so it reads no pattern and processor must be
        // null.
        mask1 = code >> 4 & 15;
        if ((mask0 == mask1) != (processor == null)) throw new RuntimeException();

        // 0xAA leaves the destination unchanged
        if (code == 170) {
            return;
        }
        // Codes 0 and 255 ignore every input and fill with black or with 0xFFFFFF.
        switch (code) {
            case 0:
                drawCursor(bounds, 0);
                break;
            case 255:
                drawCursor(bounds, 16777215);
                break;
            default:
                synchronized (viewport) {
                    mask0 = code & 85;
                    // Code 204 gives 204&85 = 68 = (204>>1)&85, so the destination is not read and
                    // pixels are written straight over it.
                    mask1 = code >> 1 & 85;
                    if (mask0 == mask1) {
                        // the operation does not read the destination
                        if (code == 15 || code == 240) {
                            // Ceiling division: a 300-wide area gives 3 tile columns, the last cut
                            // to 44 by the intersect below.
                            int tilesX = (bounds.right - bounds.left + 128 - 1) / 128;
                            int tilesY = (bounds.bottom - bounds.top + 128 - 1) / 128;
                            IntRect tile = new IntRect();
                            for (int i = 0; i < tilesY; ++i) {
                                tile.top = bounds.top + i * 128;
                                tile.bottom = tile.top + 128;
                                for (int j = 0; j < tilesX; ++j) {
                                    tile.left = bounds.left + j * 128;
                                    tile.right = tile.left + 128;
                                    if (!tile.intersect(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                                        throw new RuntimeException();
                                    }
                                    int tw = tile.right - tile.left;
                                    int th = tile.bottom - tile.top;
                                    if (code == 240) {
                                        // Pattern-only codes fill tileBuffer from the processor at
                                        // each tile's size; 240 and 15 call different processor
                                        // methods.
                                        processor.scale(tileBuffer, tw, th);
                                    } else {
                                        processor.clip(tileBuffer, tw, th);
                                    }
                                    bitmap.setPixels(tileBuffer, 0, tile.right - tile.left, tile.left, tile.top, tile.right - tile.left, tile.bottom - tile.top);
                                }
                            }
                        } else {
                            switch (code) {
                                case 51:
                                    // Inverts all of p in place, entries outside the region
                                    // included, so the caller's array is changed.
                                    RasterOps.Bitwise.bitNot(p, p, p.length);
                                    bitmap.setPixels(p, d, bounds.right - bounds.left, bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
                                    break;
                                case 204:
                                    bitmap.setPixels(p, d, bounds.right - bounds.left, bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
                                    break;
                                case 192:
                                    processor.subtractBlock(p, p, bounds.right - bounds.left, bounds.bottom - bounds.top);
                                    bitmap.setPixels(p, d, bounds.right - bounds.left, bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
                                    break;
                                case 252:
                                    processor.divideBlock(p, p, bounds.right - bounds.left, bounds.bottom - bounds.top);
                                    bitmap.setPixels(p, d, bounds.right - bounds.left, bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
                                    break;
                                default:
                                    break;
                            }
                        }
                        invalidateRect(bounds);
                    } else {
                        // the operation reads the destination: process it in 128x128 tiles
                        int rows = (bounds.right - bounds.left + 128 - 1) / 128;
                        int cols = (bounds.bottom - bounds.top + 128 - 1) / 128;
                        IntRect tile = new IntRect();
                        int p_w = bounds.right - bounds.left;
                        for (int r = 0; r < cols; ++r) {
                            tile.top = bounds.top + r * 128;
                            tile.bottom = tile.top + 128;
                            // Offset in p of the first pixel of this tile row; adding c*128
                            // reaches the tile column. Example: d 0, p_w 300, r 1, c 2 gives 38400
                            // + 256 = 38656.
                            int p_d0 = d + r * 128 * p_w;
                            for (int c = 0; c < rows; ++c) {
                                tile.left = bounds.left + c * 128;
                                tile.right = tile.left + 128;
                                if (!tile.intersect(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                                    throw new RuntimeException();
                                }
                                int tw = tile.right - tile.left;
                                int th = tile.bottom - tile.top;
                                // The destination tile is read with stride tw, and the result is
                                // written back with the same stride below.
                                bitmap.getPixels(tileBuffer, 0, tw, tile.left, tile.top, tw, tile.bottom - tile.top);
                                switch (code) {
                                    case 5:
                                        processor.copyBlock(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 10:
                                        processor.filterMid(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 17:
                                        // Each RasterOps.Bitwise call here gets three
                                        // array/offset/stride triples, tileBuffer being the last,
                                        // then the tile width and height.
                                        RasterOps.Bitwise.bitNor(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 34:
                                        RasterOps.Bitwise.bitAndNot(p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 68:
                                        RasterOps.Bitwise.bitAndNot(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 85:
                                        RasterOps.Bitwise.bitNot(tileBuffer, tileBuffer, tw * th);
                                        break;
                                    case 90:
                                        processor.addBlock(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 95:
                                        processor.multiplyBlock(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 102:
                                        RasterOps.Bitwise.bitXor(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 105:
                                        RasterOps.Bitwise.bitXor(p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw,
                                                tileBuffer, 0, tw, tw, th);
                                        processor.filterLow(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 119:
                                        RasterOps.Bitwise.bitNand(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 136:
                                        RasterOps.Bitwise.bitAnd(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 153:
                                        RasterOps.Bitwise.bitXnor(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 160:
                                        processor.subtractBlock(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 165:
                                        processor.filterLow(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 175:
                                        processor.filterHigh(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 184:
                                        processor.addBlock(tileBuffer, tileBuffer, tw, th);
                                        RasterOps.Bitwise.bitAnd(p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tileBuffer, 0, tw, tw, th);
                                        processor.addBlock(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 187:
                                        RasterOps.Bitwise.bitOrNot(p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 221:
                                        RasterOps.Bitwise.bitOrNot(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 226: {
                                        int[] samples = tempPixels;
                                        if (samples == null) {
                                            samples = new int[16384];
                                            tempPixels = samples;
                                        }
                                        // The intermediate goes to samples so that tileBuffer
                                        // still holds the destination for the final XOR.
                                        processor.addBlock(tileBuffer, samples, tw, th);
                                        RasterOps.Bitwise.bitAnd(samples, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                samples, 0, tw, tw, th);
                                        RasterOps.Bitwise.bitXor(samples, 0, tw,
                                                tileBuffer, 0, tw,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    }
                                    case 238:
                                        RasterOps.Bitwise.bitOr(tileBuffer, 0, tw,
                                                p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 245:
                                        processor.mixBlocks(tileBuffer, 0, tw, tileBuffer, 0, tw, tw, th);
                                        break;
                                    case 250:
                                        processor.divideBlock(tileBuffer, tileBuffer, tw, th);
                                        break;
                                    case 251:
                                        processor.mixBlocks(p, p_d0 + c * 128, p_w,
                                                p, p_d0 + c * 128, p_w, tw, th);
                                        RasterOps.Bitwise.bitOr(p, p_d0 + c * 128, p_w,
                                                tileBuffer, 0, tw,
                                                tileBuffer, 0, tw, tw, th);
                                        break;
                                    default:
                                        break;
                                }
                                bitmap.setPixels(tileBuffer, 0, tw,
                                        tile.left, tile.top, tw, th);
                            }
                        }
                        invalidateRect(bounds);
                    }
                }
                break;
        }
    }

    /**
     * Copies the bitmap region whose top-left is (destIndex, srcIndex) onto bounds tile by tile,
     * each tile going through drawPolyline as its source. Example: destIndex 10 with bounds.left
     * 50 walks tile columns from last to first.
     */
    @Override
    public final void drawDestBlt(int code, int destIndex, int srcIndex, IntRect bounds) {
        // rows counts tiles across and cols tiles down, as in drawPolyline.
        int rows = (bounds.right - bounds.left + 128 - 1) / 128;
        int cols = (bounds.bottom - bounds.top + 128 - 1) / 128;
        IntRect tileBounds = new IntRect();
        // walk the tiles in an order that does not overwrite source pixels still to be read
        if (destIndex > bounds.left) {
            if (srcIndex > bounds.top) {
                for (int tileRow = 0; tileRow < cols; ++tileRow) {
                    for (int tileCol = 0; tileCol < rows; ++tileCol) {
                        drawTile(code, destIndex, srcIndex, bounds, tileRow, tileCol, tileBounds);
                    }
                }
            } else {
                for (int tileRow = cols - 1; tileRow >= 0; --tileRow) {
                    for (int tileCol = 0; tileCol < rows; ++tileCol) {
                        drawTile(code, destIndex, srcIndex, bounds, tileRow, tileCol, tileBounds);
                    }
                }
            }
        } else if (srcIndex > bounds.top) {
            for (int tileRow = 0; tileRow < cols; ++tileRow) {
                for (int tileCol = rows - 1; tileCol >= 0; --tileCol) {
                    drawTile(code, destIndex, srcIndex, bounds, tileRow, tileCol, tileBounds);
                }
            }
        } else {
            for (int tileRow = cols - 1; tileRow >= 0; --tileRow) {
                for (int tileCol = rows - 1; tileCol >= 0; --tileCol) {
                    drawTile(code, destIndex, srcIndex, bounds, tileRow, tileCol, tileBounds);
                }
            }
        }
    }

    /**
     * Places tile tmp inside bounds and shifts the source origin by the same tile offset, so each
     * destination tile reads the matching source tile.
     */
    private void drawTile(int code, int srcX, int srcY, IntRect bounds, int tileRow, int tileCol, IntRect tmp) {
        tmp.top = bounds.top + tileRow * 128;
        tmp.bottom = tmp.top + 128;
        srcY += tileRow * 128;
        tmp.left = bounds.left + tileCol * 128;
        tmp.right = tmp.left + 128;
        srcX += tileCol * 128;
        if (!tmp.intersect(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
            throw new RuntimeException();
        }
        synchronized (viewport) {
            // The source tile is read with stride equal to the tile width, which is the stride
            // drawPolyline expects when given tmp as bounds.
            bitmap.getPixels(rowBuffer, 0, tmp.right - tmp.left, srcX, srcY, tmp.right - tmp.left, tmp.bottom - tmp.top);
            // processor is null here, so a code that reads a pattern makes drawPolyline throw; the
            // nested viewport lock is re-entrant.
            drawPolyline(code, rowBuffer, 0, null, tmp);
        }
    }

    /**
     * Copies a width x height bitmap region at (sourceWidth, sourceHeight) into frameBuffer at
     * sourceOffset with stride width; an invalid region is ignored without notice.
     */
    @Override
    public final void drawOffscreenCache(long sourceOffset, int sourceWidth, int sourceHeight, int width, int height) {
        synchronized (viewport) {
            if (!isFrameRegionValid(sourceOffset, sourceWidth, sourceHeight, width, height)) {
                return;
            }
            // isFrameRegionValid has capped the offset at frameBuffer.length, so the int cast
            // cannot truncate.
            bitmap.getPixels(frameBuffer, (int) sourceOffset, width, sourceWidth, sourceHeight, width, height);
        }
    }

    /**
     * Writes a frameBuffer block back into the bitmap at (left, top); right is the width and
     * stride and bottom the height, so the dirty rectangle ends at left+right and top+bottom.
     */
    @Override
    public final void drawScreenSurface(long destinationOffset, int left, int top, int right, int bottom) {
        synchronized (viewport) {
            if (!isFrameRegionValid(destinationOffset, left, top, right, bottom)) {
                return;
            }
            bitmap.setPixels(frameBuffer, (int) destinationOffset, right, left, top, right, bottom);
            invalidateRect(new IntRect(left, top, left + right, top + bottom));
        }
    }

    /**
     * Sums use long so that large arguments cannot overflow past the checks. Example: offset
     * 230000 with a 100x100 region needs 240000 entries and is rejected.
     */
    private boolean isFrameRegionValid(long offset, int x, int y, int width, int height) {
        if (bitmap == null || offset < 0 || x < 0 || y < 0 || width < 0 || height < 0) {
            return false;
        }
        if ((long) x + width > bitmap.getWidth() || (long) y + height > bitmap.getHeight()) {
            return false;
        }
        return offset + (long) width * height <= frameBuffer.length;
    }

    /**
     * Combines penColor with the bitmap pixel at (x, y) according to the ROP2 code and writes the
     * result back; a point outside the clip, or an empty clip, is skipped, and any code outside
     * this switch throws.
     */
    private void applyPixelOp(IntRect clip, int rop, int x, int y) {
        if (!(clip.left < clip.right && clip.top < clip.bottom
                && x >= clip.left && x < clip.right && y >= clip.top && y < clip.bottom)) {
            return;
        }
        int pixel = bitmap.getPixel(x, y);
        int op;
        switch (rop) {
            case 2:
                op = ~(penColor | pixel);
                break;
            case 3:
                op = pixel & ~penColor;
                break;
            case 5:
                op = ~pixel & penColor;
                break;
            case 6:
                op = ~pixel;
                break;
            case 7:
                op = pixel ^ penColor;
                break;
            case 8:
                op = ~(penColor & pixel);
                break;
            case 9:
                op = pixel & penColor;
                break;
            case 10:
                op = ~(penColor ^ pixel);
                break;
            case 12:
                op = pixel | ~penColor;
                break;
            case 14:
                op = penColor | ~pixel;
                break;
            case 15:
                op = pixel | penColor;
                break;
            default:
                throw new RuntimeException();
        }
        bitmap.setPixel(x, y, op);
    }

    /**
     * Draws a line from (x1,y1) to (x2,y2) with a ROP2 code: constant-colour codes use
     * Canvas.drawLine, destination-reading codes step through applyPixelOp, and the area reported
     * dirty is the canvas clip, the clipped bounding box or empty respectively.
     */
    @Override
    public final void drawMemBlt(int rop, int x1, int y1, int x2, int y2, int color, IntRect clip) throws RdplibException {
        synchronized (viewport) {
            IntRect lineBounds;
            switch (rop) {
                case 1: {
                    // Code 1 draws black, 4 the inverted colour, 13 the colour and 16 white.
                    lineBounds = drawLineSegment(x1, y1, x2, y2, 0, clip);
                    break;
                }
                case 4: {
                    lineBounds = drawLineSegment(x1, y1, x2, y2, ~color, clip);
                    break;
                }
                case 13: {
                    lineBounds = drawLineSegment(x1, y1, x2, y2, color, clip);
                    break;
                }
                case 16: {
                    lineBounds = drawLineSegment(x1, y1, x2, y2, 16777215, clip);
                    break;
                }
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
                case 15: {
                    // Bresenham line, each pixel combined with the destination
                    int maxY = y1 > y2 ? y1 : y2;
                    // Ends get +1 because both line endpoints are inclusive pixels.
                    lineBounds = new IntRect(x1 < x2 ? x1 : x2, y1 < y2 ? y1 : y2, (x1 > x2 ? x1 : x2) + 1, maxY + 1);
                    if (!lineBounds.intersect(clip.left, clip.top, clip.right, clip.bottom)) {
                        // A line outside the clip yields an empty rectangle, which is still passed
                        // to invalidateRect.
                        lineBounds = new IntRect();
                        break;
                    }
                    int dy = y2 - y1;
                    int dx = x2 - x1;
                    int stepY = 1;
                    int stepX = 1;
                    if (dy < 0) {
                        dy = -dy;
                        stepY = -1;
                    }
                    if (dx < 0) {
                        dx = -dx;
                        stepX = -1;
                    }
                    // Doubled deltas keep the error term in whole numbers.
                    int dy2 = dy << 1;
                    int dx2 = dx << 1;
                    penColor = color;
                    applyPixelOp(lineBounds, rop, x1, y1);
                    // Steps along the longer axis. Example: (0,0) to (4,2) gives dx2 8, dy2 4,
                    // error starts at 0 and plots (0,0), (1,1), (2,1), (3,2), (4,2).
                    if (dx2 > dy2) {
                        int error = dy2 - (dx2 >> 1);
                        while (x1 != x2) {
                            if (error >= 0) {
                                y1 += stepY;
                                error -= dx2;
                            }
                            x1 += stepX;
                            error += dy2;
                            applyPixelOp(lineBounds, rop, x1, y1);
                        }
                    } else {
                        int error = dx2 - (dy2 >> 1);
                        while (y1 != y2) {
                            if (error >= 0) {
                                x1 += stepX;
                                error -= dy2;
                            }
                            y1 += stepY;
                            error += dx2;
                            applyPixelOp(lineBounds, rop, x1, y1);
                        }
                    }
                    break;
                }
                // Code 11 draws nothing and reports an empty area.
                case 11: {
                    lineBounds = new IntRect();
                    break;
                }
                default: {
                    throw new RdplibException("Invalid ROP2 code: " + rop);
                }
            }
            invalidateRect(lineBounds);
        }
    }

    /**
     * Sets to color every bitmap pixel whose bit is set in the glyph's row-major BitSet (row
     * stride glyph width) inside clip; pixels with clear bits keep their destination value.
     */
    @Override
    public final void drawGlyphs(CursorBitmap glyph, int startX, int startY, int color, IntRect clip) {
        int glyphWidth = glyph.getWidth();
        int glyphHeight = glyph.getHeight();
        IntRect glyphRect = new IntRect(startX + glyph.getOffsetX(), startY + glyph.getOffsetY(), 0, 0);
        glyphRect.right = glyphRect.left + glyphWidth;
        glyphRect.bottom = glyphRect.top + glyphHeight;
        if (!IntRect.intersects(glyphRect, clip)) return;
        // The four clip amounts count glyph columns and rows cut away on each side. Example: a
        // 10-wide glyph at left 5 with clip.left 8 gives clipLeft 3, so glyph columns 3 to 9 land
        // at pixels 0 to 6.
        int clipLeft = 0;
        if (glyphRect.left < clip.left) {
            clipLeft = clip.left - glyphRect.left;
            glyphRect.left = clip.left;
        }
        int clipTop = 0;
        if (glyphRect.top < clip.top) {
            clipTop = clip.top - glyphRect.top;
            glyphRect.top = clip.top;
        }
        int clipRight = 0;
        if (glyphRect.right > clip.right) {
            clipRight = glyphRect.right - clip.right;
            glyphRect.right = clip.right;
        }
        int clipBottom = 0;
        if (glyphRect.bottom > clip.bottom) {
            clipBottom = glyphRect.bottom - clip.bottom;
            glyphRect.bottom = clip.bottom;
        }
        synchronized (viewport) {
            BitSet bits = glyph.bits;
            int pixelWidth = glyphRect.right - glyphRect.left;
            int pixelHeight = glyphRect.bottom - glyphRect.top;
            int totalPixels = pixelWidth * pixelHeight;
            if (spritePixels == null || spritePixels.length < totalPixels) {
                spritePixels = new int[totalPixels];
            }
            // Reading the destination first lets the unset glyph bits keep their pixels when the
            // block is written back.
            bitmap.getPixels(spritePixels, 0, pixelWidth, glyphRect.left, glyphRect.top, pixelWidth, pixelHeight);
            int consumeOffset = clipTop * glyphWidth;
            int pixelOffset = 0;
            // clipTop is reused as the current glyph row, advancing with the bit offset and the
            // pixel offset.
            while (clipTop < glyphHeight - clipBottom) {
                for (int pixelCol = clipLeft; pixelCol < glyphWidth - clipRight; ++pixelCol) {
                    if (!bits.get(consumeOffset + pixelCol)) continue;
                    spritePixels[pixelOffset + (pixelCol - clipLeft)] = color;
                }
                ++clipTop;
                consumeOffset += glyphWidth;
                pixelOffset += pixelWidth;
            }
            bitmap.setPixels(spritePixels, 0, glyphRect.right - glyphRect.left, glyphRect.left, glyphRect.top, glyphRect.right - glyphRect.left, glyphRect.bottom - glyphRect.top);
            // The whole clip is reported dirty, not just the glyph rectangle.
            invalidateRect(clip);
        }
    }

    /**
     * Draws a hairline (stroke width 0) in an opaque colour and returns the canvas clip, the clip
     * rectangle cut to the bitmap, rather than the line's own bounds.
     */
    private IntRect drawLineSegment(int x1, int y1, int x2, int y2, int color, IntRect clip) {
        Paint p = new Paint();
        // The OR forces full alpha: colour 0x123456 becomes 0xFF123456.
        p.setColor(-16777216 | color);
        p.setStrokeWidth(0.0f);
        bitmapCanvas.save();
        bitmapCanvas.clipRect(clip.left, clip.top, clip.right, clip.bottom);
        bitmapCanvas.drawLine(x1, y1, x2, y2, p);
        Rect r = bitmapCanvas.getClipBounds();
        IntRect dirtyIntRect = new IntRect(r.left, r.top, r.right, r.bottom);
        bitmapCanvas.restore();
        return dirtyIntRect;
    }
}
