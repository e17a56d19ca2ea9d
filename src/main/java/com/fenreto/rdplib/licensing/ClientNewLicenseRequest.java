/*
 * Serializes a client new-license request from its fields. Each value is placed by advancing the
 * offset by its size and then writing at the new offset, so the constant 1 written last lands at
 * the greatest offset. One LicensingBinaryBlob object is reused for all three blob headers, with
 * its type and length set just before each Apply.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.SendingBuffer;

public class ClientNewLicenseRequest {
	public static final int CLIENT_OS_ID_WINNT_351 = 0x01000000;
	public static final int CLIENT_OS_ID_WINNT_40 = 0x02000000;
	public static final int CLIENT_OS_ID_WINNT_50 = 0x03000000;
	public static final int CLIENT_OS_ID_WINNT_POST_52 = 0x04000000;

	public static final int CLIENT_IMAGE_ID_MICROSOFT = 0x00010000;
	public static final int CLIENT_IMAGE_ID_CITRIX = 0x00020000;

	int platformId = 0;
	byte[] clientRandom = null;
	byte[] encryptedPreMasterSecret = null;
	String clientUserName = "";
	String clientMachineName = "";

	public int Apply(SendingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		int offsetCopy = new_offset;
		// A name of n characters takes n + 1 bytes; for "PC1" the offset grows by 4 and the blob
		// length is 4.
		new_offset += clientMachineName.length() + 1;
		buffer.setAsciiString(new_offset, clientMachineName);

		LicensingBinaryBlob licensingBinaryBlob = new LicensingBinaryBlob();
		licensingBinaryBlob._blobType = LicensingBinaryBlob.BB_CLIENT_MACHINE_NAME_BLOB;
		licensingBinaryBlob._blobLen = new_offset - offsetCopy;
		new_offset = licensingBinaryBlob.Apply(buffer, new_offset);

		offsetCopy = new_offset;
		new_offset += clientUserName.length() + 1;
		buffer.setAsciiString(new_offset, clientUserName);

		licensingBinaryBlob._blobType = LicensingBinaryBlob.BB_CLIENT_USER_NAME_BLOB;
		licensingBinaryBlob._blobLen = new_offset - offsetCopy;
		new_offset = licensingBinaryBlob.Apply(buffer, new_offset);

		// The blob length counts 8 bytes beyond the secret itself, and the offset advances by the
		// same amount so the header and position agree. encryptedPreMasterSecret must be assigned
		// before Apply, since its length is read here.
		new_offset += encryptedPreMasterSecret.length + 8;
		buffer.setByteArray(new_offset, encryptedPreMasterSecret);
		licensingBinaryBlob._blobType = LicensingBinaryBlob.BB_RANDOM_BLOB;
		licensingBinaryBlob._blobLen = encryptedPreMasterSecret.length + 8;
		new_offset = licensingBinaryBlob.Apply(buffer, new_offset);

		// The offset moves a fixed 32 bytes, whatever the length of clientRandom.
		new_offset += 32;
		buffer.setByteArray(new_offset, clientRandom);

		new_offset += 4;
		buffer.set32LsbFirst(new_offset, platformId);

		new_offset += 4;
		buffer.set32LsbFirst(new_offset, 1);

		return new_offset;
	}
}
