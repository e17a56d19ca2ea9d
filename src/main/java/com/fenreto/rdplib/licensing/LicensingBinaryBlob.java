/*
 * Reads and writes the 4-byte header of a licensing blob, made of a 16-bit type and a 16-bit
 * length. The blob data itself is left to callers, which advance past _blobLen bytes themselves.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class LicensingBinaryBlob {
	public static final int BB_DATA_BLOB = 0x0001;
	public static final int BB_RANDOM_BLOB = 0x0002;
	public static final int BB_CERTIFICATE_BLOB = 0x0003;
	public static final int BB_ERROR_BLOB = 0x0004;
	public static final int BB_ENCRYPTED_DATA_BLOB = 0x0009;
	public static final int BB_KEY_EXCHG_ALG_BLOB = 0x000D;
	public static final int BB_SCOPE_BLOB = 0x000E;
	public static final int BB_CLIENT_USER_NAME_BLOB = 0x000F;
	public static final int BB_CLIENT_MACHINE_NAME_BLOB = 0x0010;

	public int _blobType = 0;
	public int _blobLen = 0;

	public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;
		_blobType = buffer.get16LsbFirst(new_offset);
		new_offset += 2;

		_blobLen = buffer.get16LsbFirst(new_offset);
		new_offset += 2;

		return new_offset;
	}

	/**
	 * Writes the length and then the type, each after advancing the offset, which reverses the
	 * Extract order. The returned offset is offset + 4.
	 */
	public int Apply(SendingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _blobLen);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _blobType);

		return new_offset;
	}

}
