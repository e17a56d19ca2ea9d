/*
 * Builds and skips the fixed GCC conference create header around the client user data. Apply
 * writes backwards, starting from the octet-string length nearest the user data and moving out to
 * the leading fixed bytes, advancing the offset before each write.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class GccConferenceCreateHeader {

	// GCC ConferenceCreateRequest header
	public static int Apply(SendingBuffer sb, int offset, int user_data_size) {

		int new_offset = offset;

		new_offset = PerOctetStringHeader.Apply(sb, new_offset, user_data_size);

		new_offset += 4;
		sb.set32MsbFirst(new_offset, 0x44756361 /* "Duca" */);

		new_offset += 1;
		sb.set8(new_offset, 0);

		new_offset += 1;
		sb.set8(new_offset, 0xc0);
		new_offset += 1;
		sb.set8(new_offset, 0x01);
		new_offset += 1;
		sb.set8(new_offset, 0x00);
		new_offset += 1;
		sb.set8(new_offset, 0x10);
		new_offset += 1;
		sb.set8(new_offset, 0x00);
		new_offset += 1;
		sb.set8(new_offset, 0x08);
		new_offset += 1;
		sb.set8(new_offset, 0x00);

		new_offset += 2;
		// This counts the bytes written so far, including this 2-byte field, then drops those 2
		// and adds the user data. For user_data_size 300 that gives 16 + 298 = 314 = 0x013a, sent
		// as 0x813a, which is the number of bytes that follow it on the wire.
		int PerNumericStringHeader = new_offset - offset;

		PerNumericStringHeader += (user_data_size - 2);
		PerNumericStringHeader |= 0x8000;
		sb.set16MsbFirst(new_offset, PerNumericStringHeader);
		new_offset += 1;
		sb.set8(new_offset, 0x01);
		new_offset += 1;
		sb.set8(new_offset, 0x00);
		new_offset += 1;
		sb.set8(new_offset, 0x7c);
		new_offset += 1;
		sb.set8(new_offset, 0x14);
		new_offset += 1;
		sb.set8(new_offset, 0x00);
		new_offset += 1;
		sb.set8(new_offset, 0x05);
		new_offset += 1;
		sb.set8(new_offset, 0x00);
		return new_offset;
	}

	public static int Extract(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;
		// Skips 21 fixed bytes and then a length byte. If that byte's top bit is set, a second
		// length byte is skipped too, leaving the offset just past the length.
		new_offset += 21;
		int tmp = rb.get8(new_offset);
		new_offset += 1;
		if ((tmp & 0x80) != 0)
			new_offset += 1;
		return new_offset;

	}

}
