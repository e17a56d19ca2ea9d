/*
 * Holds the error codes and state-transition codes listed above, which Extract fills from an
 * incoming error message.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class LicensingErrorMessage {
	public static final int ERR_INVALID_SERVER_CERTIFICATE = 0x00000001;
	public static final int ERR_NO_LICENSE = 0x00000002;
	public static final int ERR_INVALID_MAC = 0x00000003;
	public static final int ERR_INVALID_SCOPE = 0x00000004;
	public static final int ERR_NO_LICENSE_SERVER = 0x00000006;

	public static final int STATUS_VALID_CLIENT = 0x00000007;
	public static final int ERR_INVALID_CLIENT = 0x00000008;
	public static final int ERR_INVALID_PRODUCTID = 0x0000000B;
	public static final int ERR_INVALID_MESSAGE_LEN = 0x0000000C;

	public static final int ST_TOTAL_ABORT = 0x00000001;
	public static final int ST_NO_TRANSITION = 0x00000002;
	public static final int ST_RESET_PHASE_TO_START = 0x00000003;
	public static final int ST_RESEND_LAST_MESSAGE = 0x00000004;

	public int _errorCode = 0;
	public int _stateTransition = 0;
	public LicensingBinaryBlob mLicensingBinaryBlob = null;

	/**
	 * Reads the 32-bit error code and state transition, then the blob header, and skips the blob
	 * data by its length without keeping it. Only the blob's type and length stay in
	 * mLicensingBinaryBlob.
	 */
	public int Extract(ReceivingBuffer buffer, int offset, int length) throws RdplibException {
		int new_offset = offset;

		_errorCode = buffer.get32LsbFirst(new_offset);
		new_offset += 4;

		_stateTransition = buffer.get32LsbFirst(new_offset);
		new_offset += 4;

		mLicensingBinaryBlob = new LicensingBinaryBlob();
		new_offset = mLicensingBinaryBlob.Extract(buffer, new_offset);

		new_offset += mLicensingBinaryBlob._blobLen;

		return new_offset;
	}

}
