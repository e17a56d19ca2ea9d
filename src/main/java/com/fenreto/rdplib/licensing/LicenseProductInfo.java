/*
 * Parses a product info record: a 32-bit version followed by the company name and the product id,
 * each given as a 32-bit byte count and Unicode text.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class LicenseProductInfo {
	int dwVersion = 0;
	String CompanyName = "";
	String ProductId = "";

	public int Extract(ReceivingBuffer buffer, int offset, int length) throws RdplibException {
		int new_offset = offset;

		dwVersion = buffer.get32LsbFirst(new_offset);
		new_offset += 4;

		int cbCompanyName = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		// Each count is checked against the record's end at offset + length before any text is
		// read.
		if ((new_offset + cbCompanyName) > (offset + length))
			throw new RdplibException("Invalid company name length in License Product Info");

		// The last 2 bytes are dropped from the string, so a count of 10 gives 8 bytes of text. A
		// count of 2 or less gives an empty name, while the offset still advances by the full
		// count.
		if (cbCompanyName > 2)
			CompanyName = buffer.getUnicodeString(new_offset, cbCompanyName - 2);
		else
			CompanyName = "";
		new_offset += cbCompanyName;

		int cbProductId = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		if ((new_offset + cbProductId) > (offset + length))
			throw new RdplibException("Invalid company name length in License Product ID");

		if (cbProductId > 2)
			ProductId = buffer.getUnicodeString(new_offset, cbProductId - 2);
		else
			ProductId = "";
		new_offset += cbProductId;

		return new_offset;
	}

}
