package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import vnc.VncClientEngine;

/**
 * 
 * Draws graphics into an off-screen bitmap, then paints that bitmap obscured
 * with a masked cursor image to a SurfaceHolder instance.
 *
 */
public final class BitmapRenderer extends VncUpdateHandler implements
		SurfaceTarget {

	public BitmapRenderer(VncClientEngine engine) {
		super(engine);
	}

	private SurfaceHolder surfaceHolder;
	private Bitmap bitmap;
	private Canvas canvas;

	// For efficiency, reuses instances.
	private final IntRect dirtyRect = new IntRect();
	private final IntRect pendingRect = new IntRect();
	private boolean bitmapDirty = false;
	private int[] maskBuffer;
	private int[] maskResult;
	private int[] tileBuffer;

	// Painters.
	private static final Paint clearPaint = new Paint();
	static {
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	@Override
	public final void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	/**
	 * The old bitmap is recycled before it is replaced. The canvas must be rebuilt because it
	 * wraps the old bitmap. RGB_565 uses 2 bytes per pixel, so 800x600 takes 960,000 bytes.
	 */
	@Override
	public final void onStop() {

		// Release any old bitmap.
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = Bitmap.createBitmap(viewport.right - viewport.left, viewport.bottom
				- viewport.top, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);

	}

	/**
	 * Repaints the surface from the off-screen bitmap, drawing the cursor over it only for the
	 * duration of the frame.
	 */
	@Override
	public final void onStart() {

		// Only lock viewport, not entire SurfaceHolder instance.
		synchronized (viewport) {

			boolean cursorDirty, pixelsDirty, viewportDirty;

			// Each flag is read and cleared under the viewport lock, so a flag set later triggers
			// another pass. The flags are cleared even if no frame is posted below.
			cursorDirty = scrolled;
			scrolled = false;
			pixelsDirty = dirty;
			dirty = false;
			viewportDirty = pendingUpdate;
			pendingUpdate = false;

			// Check if there is anything to do.
			if (!(cursorDirty || pixelsDirty || viewportDirty)) {
				return;
			}

			// Validate the viewport.
			synchronized (scrollRect) {

				// An empty visible area or empty viewport returns before the surface is locked.
				boolean visibleEmpty = !(scrollRect.left < scrollRect.right
						&& scrollRect.top < scrollRect.bottom);
				boolean boundsEmpty = !(viewport.left < viewport.right && viewport.top < viewport.bottom);
				if (visibleEmpty || boundsEmpty) {
					return;
				}

				// Range of pixels which may need to be updated.
				IntRect paintedRect = new IntRect(viewport);
				// paintedRect is the part of the bitmap inside the viewport, in bitmap
				// coordinates.
				boolean intersects = paintedRect.intersect(scrollRect.left,
						scrollRect.top, scrollRect.right, scrollRect.bottom);
				if (!intersects) {
					return;
				}

				// Calculate source and destination regions (measured relative
				// to the view edges).

				IntRect pixelsRect = new IntRect(paintedRect);
				// A negative viewport edge offsets the image inside the view. For example, a left
				// of -20 gives 20, and any left of 0 or more gives 0.
				pixelsRect.moveTo(Math.max(-scrollRect.left, 0), Math.max(
						-scrollRect.top, 0));

				// Edges of 0 are not scaled; a right or bottom of 0 maps to the full view width or
				// height. For example, a left of 20 at scale 1.5 gives 30.
				Rect dst = new Rect(
						pixelsRect.left == 0 ? 0 : (int) (pixelsRect.left * scale),
						pixelsRect.top == 0 ? 0 : (int) (pixelsRect.top * scale),
						pixelsRect.right == 0 ? contentWidth : (int) (pixelsRect.right * scale),
						pixelsRect.bottom == 0 ? contentHeight : (int) (pixelsRect.bottom * scale));
				Canvas frontBuffer = null;

				try {

					// Lock the surface canvas.
					frontBuffer = surfaceHolder.lockCanvas();
					// lockCanvas returns null while the surface is unavailable; the frame is then
					// skipped.
					if (frontBuffer != null) {

						// Fill any gaps around the image.
						if (dst.left > 0) {
							// The strips outside dst are cleared so the previous frame does not
							// show through. Corners may be cleared twice, which changes nothing.
							frontBuffer.drawRect(0, 0, dst.left, contentHeight,
									clearPaint);
						}
						if (dst.right < contentWidth) {
							frontBuffer.drawRect(dst.right, 0, contentWidth, contentHeight,
									clearPaint);
						}
						if (dst.top > 0) {
							frontBuffer
									.drawRect(0, 0, contentWidth, dst.top, clearPaint);
						}
						if (dst.bottom < contentHeight) {
							frontBuffer.drawRect(0, dst.bottom, contentWidth, contentHeight,
									clearPaint);
						}

						if (bitmap != null) {

							// Apply mask changes to bitmap.
							blendMaskedRegion();

							// Paint master bitmap.
							frontBuffer
									.drawBitmap(
											bitmap,
											new Rect(paintedRect.left,
													paintedRect.top,
													paintedRect.right,
													paintedRect.bottom), dst,
											bitmapPaint);

							// Restore the pixels that were under the cursor.
							if (bitmapDirty) {
								// maskResult holds the pixels saved before the cursor was drawn.
								// Drawing them back leaves only server pixels in the bitmap.
								bitmapDirty = false;
								canvas.drawBitmap(maskResult, 0, dirtyRect.right
										- dirtyRect.left, dirtyRect.left,
										dirtyRect.top, dirtyRect.right
												- dirtyRect.left, dirtyRect.bottom
												- dirtyRect.top, false,
										null);
							}

						}

					}

				} finally {
					// The finally block ensures the canvas is unlocked and posted even if drawing
					// throws, but only when the lock succeeded.
					if (frontBuffer != null) {
						surfaceHolder.unlockCanvasAndPost(frontBuffer);
					}
				}

			
			}

		}

	}

	@Override
	public final void drawPixels(int[] data, int x, int y, int w, int h) {

		// Prepare to update canvas (bitmap buffer) behind view.
		synchronized (viewport) {

			canvas.save();

			// Smallest rectangular region possibly affected.
			int totalX = x;
			int totalY = y;
			int totalW = w;
			int totalH = h;

			// The clip cuts the drawing to the target rectangle and the bitmap. data is read row
			// by row w wide, so it needs at least w * h entries.
			canvas.clipRect(totalX, totalY, totalX + totalW, totalY + totalH);

			// Update canvas bitmap (buffer behind view), not the view's
			// bitmap directly.
			// Blit pixels directly into canvas bitmap.
			canvas.drawBitmap(data, 0, w, x, y, w, h, false, null);

			// Retrieve changed region.
			Rect clip = canvas.getClipBounds();

			// Convert to rectangle and reset clip.
			IntRect r = new IntRect(clip.left, clip.top, clip.right,
					clip.bottom);

			// The clip viewport are read before restore, because restore resets the clip to the
			// whole bitmap.
			canvas.restore();

			// Latch update region atomically.
			invalidateRect(r);

		}

	}

	@Override
	public final void drawRaw(byte[] data, int offset, int length, int x, int y,
			int w, int h) {

		// Decoding happens before taking the lock, so the lock covers only drawing. This local
		// shadows the bitmap field.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			return;
		}

		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(x, y, x + w, y + h);
		synchronized (viewport) {

			canvas.save();
			canvas.clipRect(dst);

			canvas.drawBitmap(bitmap, src, dst, null);

			// Retrieve changed region.
			Rect clip = canvas.getClipBounds();

			// Convert to rectangle and reset clip.
			IntRect r = new IntRect(clip.left, clip.top, clip.right, clip.bottom);

			canvas.restore();

			// Latch update region.
			invalidateRect(r);

		}
		// The decoded image is only referenced here, so it is recycled once drawn.
		bitmap.recycle();

	}

	@Override
	public final void copyRect(int sx, int sy, int x, int y, int w, int h) {

		// Split into 128-square copy-tiles.

		if (w > 128 || h > 128) {
			// Reverse order if necessary.
			if (sx >= x) {
				// Tiles are visited so that each one is read before an overlapping tile writes
				// over it. Forward order is used when the destination lies up or left; a reverse
				// order is used for a direction that moves right or down.
				if (sy >= y) {

					for (int i = 0; i < h; i += 128) {
						int totalH = Math.min(128, h - i);
						for (int j = 0; j < w; j += 128) {
							int totalW = Math.min(128, w - j);
							copyRect(sx + j, sy + i, x + j, y + i, totalW,
									totalH);
						}
					}

				} else {

					// Reverse start rounds down to a tile edge. For example, h = 300 visits rows
					// 256, 128 and 0, with heights 44, 128 and 128.
					for (int i = h - h % 128; i >= 0; i -= 128) {
						int totalH = Math.min(128, h - i);
						for (int j = 0; j < w; j += 128) {
							int totalW = Math.min(128, w - j);
							copyRect(sx + j, sy + i, x + j, y + i, totalW,
									totalH);
						}
					}

				}
			} else {
				if (sy >= y) {

					for (int i = 0; i < h; i += 128) {
						int totalH = Math.min(128, h - i);
						for (int j = w - w % 128; j >= 0; j -= 128) {
							int totalW = Math.min(128, w - j);
							copyRect(sx + j, sy + i, x + j, y + i, totalW,
									totalH);
						}
					}

				} else {

					for (int i = h - h % 128; i >= 0; i -= 128) {
						int totalH = Math.min(128, h - i);
						for (int j = w - w % 128; j >= 0; j -= 128) {
							int totalW = Math.min(128, w - j);
							copyRect(sx + j, sy + i, x + j, y + i, totalW,
									totalH);
						}
					}

				}
			}
			return;
		}

		// Past the tiling, w and h are at most 128, so size is at most 16,384. The buffer only
		// grows and is reused.
		int size = w * h;
		if (tileBuffer == null || tileBuffer.length < size) {
			tileBuffer = new int[size];
		}

		synchronized (viewport) {

			// The whole tile is read before it is written, so overlap within one tile is copied
			// correctly.
			bitmap.getPixels(tileBuffer, 0, w, sx, sy, w, h);
			bitmap.setPixels(tileBuffer, 0, w, x, y, w, h);

			// Mark region dirty.
			invalidateRect(new IntRect(x, y, x + w, y + h));

		}

	}

	@Override
	public final void fillRect(int color, int x, int y, int w, int h) {
		// The drawRect method fills using the current paint style.
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		// setColor takes alpha from the high byte of color; setAlpha afterwards forces it opaque,
		// so 0x00FF0000 still fills opaque red.
		paint.setColor(color);

		// Force alpha to fully opaque.
		paint.setAlpha(255);

		// Prepare to update canvas bitmap (buffer behind view).
		synchronized (viewport) {

			canvas.save();

			canvas.clipRect(x, y, x + w, y + h);
			canvas.drawRect(x, y, x + w, y + h, paint);

			// Retrieve changed region.
			Rect clip = canvas.getClipBounds();

			// Convert to rectangle and reset clip.
			IntRect r = new IntRect(clip.left, clip.top, clip.right, clip.bottom);

			canvas.restore();

			// Latch update region.
			invalidateRect(r);

		}

	}

	/**
	 * Draws the cursor into the bitmap and saves the covered pixels in maskResult so onStart can
	 * restore them after painting.
	 */
	private void blendMaskedRegion() {

		BitmapPlaneDecoder cursorShape = engine.cursorShape;

		if (cursorShape == null) {
			return;
		}

		Point p = host.eventHandler.getPosition();
		int cursorX = p.x - cursorShape.width;
		int cursorY = p.y - cursorShape.height;

		pendingRect.left = cursorX;
		pendingRect.top = cursorY;
		pendingRect.right = 0;
		pendingRect.bottom = 0;
		int cursorWidth = cursorShape.blockWidth;
		int cursorHeight = cursorShape.blockHeight;
		pendingRect.right = pendingRect.left + cursorWidth;
		pendingRect.bottom = pendingRect.top + cursorHeight;
		// pendingRect keeps the full cursor rectangle, while dirtyRect is clipped below.
		dirtyRect.set(pendingRect);

		boolean dirtyEmpty = !(dirtyRect.left < dirtyRect.right && dirtyRect.top < dirtyRect.bottom);

		if (dirtyEmpty) {
			return;
		}

		boolean visibleEmpty = !(scrollRect.left < scrollRect.right && scrollRect.top < scrollRect.bottom);

		if (visibleEmpty) {
			return;
		}

		// Ensure drawing is restricted to visible region
		boolean changed = dirtyRect.intersect(scrollRect.left, scrollRect.top,
				scrollRect.right, scrollRect.bottom);
		if (!changed) {
			return;
		}

		// Ensure drawing is allowed.
		changed = dirtyRect.intersect(viewport.left, viewport.top, viewport.right,
				viewport.bottom);
		if (!changed) {
			return;
		}

		// Don't iterate over non-intersecting region.
		int j0 = dirtyRect.left - pendingRect.left;
		// j0 and j1 are the columns cut off the cursor's left and right, and i1 and i0 the rows
		// cut off its top and bottom. For example, a 32-wide cursor at left -10 in a viewport
		// starting at 0 gives j0 = 10.
		int j1 = pendingRect.right - dirtyRect.right;
		int i0 = pendingRect.bottom - dirtyRect.bottom;
		int i1 = dirtyRect.top - pendingRect.top;

		int dirtyWidth = dirtyRect.right - dirtyRect.left;
		int dirtyHeight = dirtyRect.bottom - dirtyRect.top;
		int size = dirtyWidth * dirtyHeight;
		// Both buffers only grow and are reused between frames.
		if (maskBuffer == null || maskBuffer.length < size) {
			maskBuffer = new int[size];
		}
		if (maskResult == null || maskResult.length < size) {
			maskResult = new int[size];
		}

		// 1. Get existing intersecting pixels.
		bitmap.getPixels(maskBuffer, 0, dirtyWidth, dirtyRect.left,
				dirtyRect.top, dirtyWidth, dirtyHeight);
		// maskResult keeps an untouched copy for the restore in onStart.
		System.arraycopy(maskBuffer, 0, maskResult, 0, size);

		// 2. Overlay dirty bits from cursor image.
		for (int i = i1; i < cursorHeight - i0; i++) {

			int srcRow = i * cursorWidth;
			int dstRow = (i - i1) * dirtyWidth;

			for (int j = j0; j < cursorWidth - j1; j++) {
				// Only flagged cursor pixels replace bitmap pixels. Both arrays are indexed row by
				// row, cursorWidth wide.
				if (cursorShape.dirtyFlags[srcRow + j]) {
					int k = j - j0;
					maskBuffer[dstRow + k] = cursorShape.coefficients[srcRow + j];
				}
			}
		}

		// Latch result.
		canvas.drawBitmap(maskBuffer, 0, dirtyWidth, dirtyRect.left,
				dirtyRect.top, dirtyWidth, dirtyHeight, false, null);

		// The bitmap now contains cursor pixels until onStart restores them.
		bitmapDirty = true;

	}

}
