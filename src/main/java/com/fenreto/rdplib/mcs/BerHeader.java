/*
 * Writes and reads BER tag-and-length headers. Apply works backwards like the other Apply methods:
 * it writes the length first, then the tag in front of it, advancing the offset before each write.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

class BerHeader {
	int _length = 0;

	/**
	 * Lengths of 0x80 or more use the long form, 0x82 plus two length bytes. Tags above 0xff take
	 * two bytes.
	 */
	public static int Apply(SendingBuffer sb, int offset, int tag, int length) {
		int new_offset = offset;

		if (length >= 0x80) {
			new_offset += 2;
			sb.set16MsbFirst(new_offset, length);
			new_offset++;
			// long form: two length octets follow
			sb.set8(new_offset, 0x82);
		} else {
			new_offset++;
			sb.set8(new_offset, length);
		}
		if (tag > 0xff) {
			new_offset += 2;
			sb.set16MsbFirst(new_offset, tag);
		} else {
			new_offset++;
			sb.set8(new_offset, tag);
		}
		return new_offset;
	}

	public int Extract(ReceivingBuffer rb, int offset, int expectedTag) throws RdplibException {
		int new_offset = offset;
		int tag;
		// The tag width comes from expectedTag, so a two-byte tag such as 0x7f66 is read as 16
		// bits.
		if (expectedTag > 0xff) {
			tag = rb.get16MsbFirst(new_offset);
			new_offset += 2;
		} else {
			tag = rb.get8(new_offset);
			new_offset += 1;
		}

		if (tag != expectedTag)
			throw new RdplibException("Unexpected BER tag received: " + tag + ", expected: " + expectedTag);

		int encoded_length = rb.get8(new_offset);
		new_offset += 1;
		_length = encoded_length;
		// In the long form the low seven bits count the length bytes that follow; for example,
		// 0x82 0x01 0x2c gives 300.
		if ((encoded_length & 0x80) != 0) {
			encoded_length &= 0x7f;

			_length = 0;
			while ((encoded_length--) != 0) {
				_length = (_length << 8) + rb.get8(new_offset);
				new_offset += 1;
			}
		}

		return new_offset;
	}

}
