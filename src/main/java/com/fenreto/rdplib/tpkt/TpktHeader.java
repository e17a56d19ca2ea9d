/*
 * Writes the four TPKT header bytes in front of an outgoing payload: version 3, a zero reserved
 * byte and a 16-bit big-endian length that counts the header too, so a 100-byte payload is marked
 * 104; it returns offset + 4.
 */
package com.fenreto.rdplib.tpkt;

import com.fenreto.rdplib.SendingBuffer;

public class TpktHeader {
	
	public static int apply(SendingBuffer sendingBuffer, int offset, int length) {
		int new_offset = offset;
		
		new_offset += 1;
		new_offset += 1; // 16-bit length field
		sendingBuffer.set16MsbFirst(new_offset, length + TPKT_HEADER_LENGTH);

		new_offset++;
		sendingBuffer.set8(new_offset, 0);
		new_offset++;
		sendingBuffer.set8(new_offset, VERSION_0x3);

		return new_offset;
	}
	
	public final static int TPKT_HEADER_LENGTH = 4;
	public static final byte VERSION_0x3 = 3;
}
