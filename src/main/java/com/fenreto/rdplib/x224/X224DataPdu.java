/*
 * Writes and checks the short X224 data header that wraps each outgoing and incoming payload.
 */
package com.fenreto.rdplib.x224;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class X224DataPdu {
	
	public static int apply(SendingBuffer sendingBuffer, int offset) 
	{
		int new_offset = offset;
		new_offset++;
		sendingBuffer.set8(new_offset, EOT_MARKER);
		new_offset++;
		sendingBuffer.set8(new_offset, 0xf0);
		new_offset++;

		// The length indicator counts the bytes after itself: (offset + 3) - offset - 1 = 2,
		// covering the code and EOT bytes. The method returns offset + 3.
		sendingBuffer.set8(new_offset, new_offset - offset - 1);

		return new_offset;
	}

	public static int parse(ReceivingBuffer receivingBuffer, int offset) throws RdplibException  
	{
		int new_offset = offset;
		// Only the EOT byte is checked; anything other than 0x80 aborts parsing, and on success
		// the method returns offset + 1.
		int eot = receivingBuffer.get8(new_offset);
		new_offset++;
		if (eot != EOT_MARKER)
			throw new RdplibException("The EOT in X224 PDU has unexpected value: " + eot);

		return new_offset;
	}
	
	public final static int EOT_MARKER = 0x80;
}
