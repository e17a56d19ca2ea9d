/*
 * Parses a server platform challenge. It skips 4 leading bytes unread, uses a licensing blob
 * header to size the challenge bytes that are copied out, and then reads a 16-byte MAC that
 * follows them.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class ServerPlatformChallenge {
	// ServerPlatformChallenge
	byte[] mPlatformChallenge = null;
	byte[] mMacData = new byte[16];

	public int parse(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;

		new_offset += 4;

		LicensingBinaryBlob licensingBinaryBlob = new LicensingBinaryBlob();
		new_offset = licensingBinaryBlob.Extract(rb, new_offset);
		// A blob length of 0 yields an empty array, and the MAC is then read directly after the
		// blob header.
		mPlatformChallenge = new byte[licensingBinaryBlob._blobLen];
		rb.getByteArray(new_offset, mPlatformChallenge, 0, licensingBinaryBlob._blobLen);
		new_offset += licensingBinaryBlob._blobLen;

		rb.getByteArray(new_offset, mMacData, 0, 16);
		new_offset += 16;

		return new_offset;
	}

}
