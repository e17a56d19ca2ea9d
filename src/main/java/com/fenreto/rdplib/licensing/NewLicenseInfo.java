/*
 * Parses a new-license record: the version, the ANSI scope, the Unicode company name and product
 * id, and the license bytes, each field after the version preceded by a 32-bit count.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class NewLicenseInfo {
	int mVersion = 0;
	String mScope;
	String mCompanyName;
	String mProductId;
	byte[] mLicenseInfo = null;

	public int parse(ReceivingBuffer buffer, int offset) throws RdplibException {
		int newOffset = offset;

		mVersion = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		int scopeCount = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// The last byte of the scope is left out of the string, while the offset advances by the
		// whole count.
		mScope = buffer.getAnsiString(newOffset, scopeCount - 1);
		newOffset += scopeCount;

		int companyNameCount = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// A count of 2 or less yields an empty string; a larger count drops its last 2 bytes from
		// the text.
		if (companyNameCount > 2)
			mCompanyName = buffer.getUnicodeString(newOffset, companyNameCount - 2);
		else
			mCompanyName = "";
		newOffset += companyNameCount;

		int productIdCount = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		if (productIdCount > 2)
			mProductId = buffer.getUnicodeString(newOffset, productIdCount - 2);
		else
			mProductId = "";
		newOffset += productIdCount;

		int licenseInfoCount = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// A negative count is rejected and a zero count yields an empty array. For a positive
		// count, the probe of the last byte runs before the array is allocated.
		if (licenseInfoCount < 0)
			throw new RdplibException("Invalid license info length in New License Info");
		if (licenseInfoCount > 0)
			// The last byte of the license info has to lie within the received data
			buffer.get8(newOffset + licenseInfoCount - 1);
		mLicenseInfo = new byte[licenseInfoCount];

		buffer.getByteArray(newOffset, mLicenseInfo, 0, licenseInfoCount);
		newOffset += licenseInfoCount;

		return newOffset;
	}

}
