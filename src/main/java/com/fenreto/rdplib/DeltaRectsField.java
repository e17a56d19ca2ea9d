/*
 * Decodes count rectangles as four ints each in mRects, every value starting from the matching
 * value of the previous rectangle.
 */
package com.fenreto.rdplib;

public class DeltaRectsField {
	final int[]			mRects;

	DeltaRectsField(int count) {
		mRects = new int[count * 4];
	}

	int parse(ReceivingBuffer buffer, int offset) {
		int new_offset = offset;

		final int zeroBitsOffset = new_offset;
		
		// Four flag bits per rectangle and two rectangles per byte: 3 rectangles need (3+1)/2 = 2
		// bytes ahead of the packed values.
		final int zeroBitsLength = (mRects.length / 4 + 1) / 2;
		
		new_offset += zeroBitsLength;
		
		int rectIndex = 0;
		// <packedSignedEncoding> <rect1> <rect2> <rect3> <rect4> | <rect5> ...
		
		int[] encodedValue = new int[1];
		
		for (int i = 0; i < zeroBitsLength; i++) {
    		int zeroBitsMask = buffer.get8(zeroBitsOffset + i);
    		for (int j = 0; j < 8 && rectIndex < mRects.length; rectIndex++, j++) {
    			mRects[rectIndex] = rectIndex < 4 ? 0 : mRects[rectIndex-4];
    			// A clear bit, high bit first, reads a packed value that the first two of each
    			// four values add and the last two take as is; a set bit keeps the previous value.
    			if (((1 << (7 - j)) & zeroBitsMask) == 0) {
    				encodedValue[0] = 0;
    				new_offset = PackedSignedValue.parse(buffer, new_offset, encodedValue);
    				
    				if (rectIndex % 4 <= 1) {
    					mRects[rectIndex] += encodedValue[0];
    				} else {
    					mRects[rectIndex] = encodedValue[0];
    				}
    			}
    		}
		}
		
    	return new_offset;		
	}
}
