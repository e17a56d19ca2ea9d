/*
 * Holds one signed coordinate that persists across parses, so delta updates build on the last
 * value.
 */
package com.fenreto.rdplib;

public class CoordField {
	int		mValue = 0;
	
	/**
	 * With delta, a signed byte is added, so 100 plus 0xFE gives 98; otherwise a signed 16-bit
	 * value replaces it.
	 */
	public int parse(ReceivingBuffer buffer, int offset, boolean delta) {
		int new_offset = offset;
		
		if (delta) {
			mValue += (byte)buffer.get8(new_offset);
			new_offset += 1;
		} else {
			mValue = (short)buffer.get16LsbFirst(new_offset);
			new_offset += 2;
		}
		
		return new_offset;
	}

}
