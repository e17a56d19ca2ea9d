package com.fenreto.rdplib;

public class Point16 {
	public int mXPos = 0;
	public int mYPos = 0;

	public int parse(ReceivingBuffer buffer, int offset) {
		int new_offset = offset;
		
		// xPos (2 bytes): A 16-bit, unsigned integer. The X-coordinate of the
		// pointer cache entry's cache coordinates.
		mXPos = buffer.get16LsbFirst(new_offset);
		new_offset += 2;

		// yPos (2 bytes): A 16-bit, unsigned integer. The Y-coordinate of the
		// pointer cache entry's cache coordinates.
		mYPos = buffer.get16LsbFirst(new_offset);
		new_offset += 2;

		return new_offset;
	}		
}
