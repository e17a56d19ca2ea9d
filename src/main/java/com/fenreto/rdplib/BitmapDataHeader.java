/*
 * Reads one bitmap rectangle's header: where the rectangle goes on screen, its width, height,
 * depth and data length, and whether it is compressed. When the flags call for it, a
 * compressed-data header that follows is read too.
 */
package com.fenreto.rdplib;

public class BitmapDataHeader 
{
	public static final int BITMAP_COMPRESSION = 1;
	public static final int NO_BITMAP_COMPRESSION_HDR = 0x0400;
	
	public int destLeft = 0;
    public int destTop = 0;
    public int destRight = 0;
    public int destBottom = 0;
    public int width = 0;
    public int height = 0;
    int bitsPerPixel = 0;
    int bitmapLength = 0;
    boolean isCompressed = false;
    CompressedBitmapDataHeader compressedDataHeader = null;

    public int Extract(ReceivingBuffer serializedBitmapDataHeader, int offset) throws RdplibException
    {
       int byteCount = offset;
          
       // Nine 16-bit little-endian fields in a row, 18 bytes in all. They are the destination
       // edges, width, height, bits per pixel, flags and data length.
       destLeft = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       destTop = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       destRight = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       destBottom = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       width= serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       height= serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       bitsPerPixel = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       int Flags = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       // Bit 0x0001 marks compressed data; bit 0x0400 says no compressed-data header follows.
       isCompressed = (Flags & BITMAP_COMPRESSION) != 0;
       bitmapLength = serializedBitmapDataHeader.get16LsbFirst(byteCount);
       byteCount += 2;
       
       // For example, flags 0x0001 read the extra header after the 18 bytes. Flags 0x0401 and
       // 0x0000 do not, and the method returns offset + 18.
       if (isCompressed && ((Flags & NO_BITMAP_COMPRESSION_HDR) == 0))
       {
    	   compressedDataHeader = new CompressedBitmapDataHeader();
    	   byteCount = compressedDataHeader.Extract(serializedBitmapDataHeader, byteCount);
       }
       return byteCount;
    }
}
