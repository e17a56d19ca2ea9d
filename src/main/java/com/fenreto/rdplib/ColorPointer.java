/*
 * Pairs a pointer's bits-per-pixel value with its parsed colour pointer update data.
 */
package com.fenreto.rdplib;

public class ColorPointer {
	public int							mBitsPerPixel;
	public ColorPointerUpdateData		mData;
}
