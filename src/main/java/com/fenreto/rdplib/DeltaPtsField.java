/*
 * Decodes count points stored as x,y pairs in mPoints, each coordinate given as a change from the
 * point before it.
 */
package com.fenreto.rdplib;

public class DeltaPtsField {
	final int[]			mPoints;

	DeltaPtsField(int count) {
		mPoints = new int[count * 2];
	}
	
	int parse(ReceivingBuffer buffer, int offset) {
		final int zeroBitsOffset = offset;
		int newOffset = offset;

		// Two flag bits per point and four points per byte, rounded up: 5 points need (5+3)/4 = 2
		// bytes, which come before the packed values.
		final int zeroBitsLength = (mPoints.length / 2 + 3) / 4;
		
		newOffset += zeroBitsLength;
		
		int pointIndex = 0;
		
		int[] deltaValue = new int[1];
		
		for (int i = 0; i < zeroBitsLength; i++) {
    		int zeroBitsMask = buffer.get8(zeroBitsOffset + i);
    		for (int j = 0; j < 8 && pointIndex < mPoints.length; pointIndex++, j++) {
    			// The first point starts at 0,0, and each later coordinate starts from the same
    			// coordinate of the previous point.
    			switch(pointIndex) {
    			case 0:
    				mPoints[pointIndex] = 0;
    				break;
    			case 1:
    				mPoints[pointIndex] = 0;
    				break;
    			default:
    				mPoints[pointIndex] = mPoints[pointIndex-2];
    				break;
    			}
    			
    			// Bits are read from the high bit down; a set bit means a zero delta and consumes
    			// no bytes.
    			if (((1 << (7 - j)) & zeroBitsMask) == 0) {
    				deltaValue[0] = 0;
    				newOffset = PackedSignedValue.parse(buffer, newOffset, deltaValue);
    			} else {
    				deltaValue[0] = 0;
    			}
    			
    			mPoints[pointIndex] += deltaValue[0];
    		}
		}
		
		
    	return newOffset;		
    }
	
}
