/*
 * Writes a platform challenge response: the challenge bytes, then 16-bit fields for the challenge
 * length, the detail level, the client type and the fixed WIN32 platform-challenge type. Each
 * field is placed by advancing the offset first.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.SendingBuffer;

public class PlatformChallengeResponseData {
	public static final int LICENSE_DETAIL_SIMPLE = 0x01;
	public static final int LICENSE_DETAIL_MODERATE = 0x02;
	public static final int LICENSE_DETAIL_DETAIL = 0x03;

	public static final int WIN32_PLATFORMCHALLENGE_TYPE = 0x0100;
	public static final int WIN16_PLATFORMCHALLENGE_TYPE = 0x0200;
	public static final int WINCE_PLATFORMCHALLENGE_TYPE = 0x0300;
	public static final int OTHER_PLATFORMCHALLENGE_TYPE = 0xFF00;

	int mClientType = 0;
	int mLicenseDetailLevel = 0;
	byte[] mChallenge = null;

	public int apply(SendingBuffer buffer, int offset) throws RdplibException {
		int newOffset = offset;

		// A 10-byte challenge gives a returned offset of offset + 18, and mChallenge must be set
		// before apply.
		newOffset += mChallenge.length;
		buffer.setByteArray(newOffset, mChallenge);

		newOffset += 2;
		buffer.set16LsbFirst(newOffset, mChallenge.length);

		newOffset += 2;
		buffer.set16LsbFirst(newOffset, mLicenseDetailLevel);

		newOffset += 2;
		buffer.set16LsbFirst(newOffset, mClientType);

		newOffset += 2;
		buffer.set16LsbFirst(newOffset, WIN32_PLATFORMCHALLENGE_TYPE);

		return newOffset;
	}

}
