/*
 * Hands bitmap decoding to native code in the rdpjni library, which is loaded once when the class
 * initializes. parseCompressed passes the buffer's backing array and the offset straight to the
 * native decoder, along with the result array.
 */
package com.fenreto.rdplib;

public class NativeBitmapProcessor
{
	static {
		System.loadLibrary("rdpjni");
	}
	
	public int parseCompressed(ReceivingBuffer buffer,int offset,int width,int height,int bitsPerPixel,int[] result) throws RdplibException
	{
		return nativeBitmapProcessorParseCompressed(buffer.getArray(),offset,width,height,bitsPerPixel,result);			
	}
	
	public native int parseUncompressed(byte[] buffer,int offset,int width,int height,int bitsPerPixel,int[] result) throws RdplibException;
	private native int nativeBitmapProcessorParseCompressed(byte[] buffer,int offset,int width,int height,int bitsPerPixel,int[] result) throws RdplibException;
}
