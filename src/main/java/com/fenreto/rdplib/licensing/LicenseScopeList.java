/*
 * Parses a scope list: a 32-bit count followed by that many scope blobs. Each blob is a blob
 * header and ANSI text whose last byte is left out of the string.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class LicenseScopeList {
	String[] mScopeArray = null;

	public int Extract(ReceivingBuffer buffer, int offset, int length) throws RdplibException {
		int new_offset = offset;

		int ScopeCount = buffer.get32LsbFirst(new_offset);
		new_offset += 4;

		mScopeArray = new String[ScopeCount];

		for (int i = 0; i < ScopeCount; ++i) {
			LicensingBinaryBlob licensingBinaryBlob = new LicensingBinaryBlob();
			new_offset = licensingBinaryBlob.Extract(buffer, new_offset);

			// A blob of any other type, or one reaching offset + length, aborts the whole list
			// with RdplibException.
			if (LicensingBinaryBlob.BB_SCOPE_BLOB != licensingBinaryBlob._blobType)
				throw new RdplibException(
						"Icorrect blob type in License Scope List:" + licensingBinaryBlob._blobType);

			if (licensingBinaryBlob._blobLen + new_offset >= offset + length)
				throw new RdplibException("Icorrect blob length in License Scope List");

			mScopeArray[i] = buffer.getAnsiString(new_offset,
					licensingBinaryBlob._blobLen - 1);
			new_offset += licensingBinaryBlob._blobLen;
		}

		return new_offset;
	}

}
