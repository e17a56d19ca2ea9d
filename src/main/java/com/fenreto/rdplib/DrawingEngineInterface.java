/*
 * Declares the drawing operations a renderer supplies: filled rectangles, glyphs, lines, block
 * transfers, saved bitmaps and desktop size changes.
 */
package com.fenreto.rdplib;

public interface DrawingEngineInterface {
	void drawOpaqueRect(RdpRect dest, int color);
	
	void drawGlyph(CacheGlyphDataBase glyphData, int x, int y, int foregroundColor, RdpRect clipRect);
	
	/**
	 * Only drawLine is declared to throw RdplibException.
	 */
	void drawLine(int backColor, int startX, int startY, int endX, int endY, int penColor, RdpRect clipRect) throws RdplibException;

	/**
	 * @param srcBits Source bitmap bits in ABGR format (4 bytes per pixel)
	 */
	void processBlockTransfer(int rop, int[] srcBits, int srcStride, Pattern brush, RdpRect clipRect);
	
	void processScreenBlockTransfer(int rop, int left, int top, RdpRect clipRect);
	
	/**
	 * Both take a long id and bounds as left, top, right and bottom rather than width and height.
	 */
	void processSaveBitmap(long savedBitmapDataId, int left, int top, int right, int bottom);
	void processRestoreBitmap(long savedBitmapDataId, int left, int top, int right, int bottom);

	
	void drawBitmap(int[] aBits, BitmapDataHeader header);
	
	void updateRemoteDesktopParameters(int bitsPerPixel, int width, int height);
	
	void setPhysicalLocalDesktopSize(int width, int height);
	void onPointerPositionChanged();
	
	void markDirty();
}
