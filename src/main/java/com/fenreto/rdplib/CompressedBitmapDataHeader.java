/*
 * Reads an eight-byte header of four little-endian 16-bit fields, keeping the last three; Extract
 * returns offset plus 8.
 */
package com.fenreto.rdplib;

public class CompressedBitmapDataHeader {
	int cbCompMainBodySize = 0;
	int cbScanWidth = 0;
	int cbUncompressedSize = 0;

	public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		// skip the leading 16-bit field (cbCompFirstRowSize)
		new_offset += 2;
		
		
		// The kept sizes follow in order: main body, scan width, uncompressed size.
		cbCompMainBodySize = buffer.get16LsbFirst(new_offset); new_offset += 2;
		cbScanWidth = buffer.get16LsbFirst(new_offset); new_offset += 2;
		cbUncompressedSize = buffer.get16LsbFirst(new_offset); new_offset += 2;
		
		return new_offset;
	}	
}
