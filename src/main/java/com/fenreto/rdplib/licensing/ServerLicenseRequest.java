/*
 * Parses a server license request in a fixed order: a 32-byte server random, product info, a
 * key-exchange-algorithm blob, an optional certificate blob and a scope list. Each step starts at
 * the offset returned by the previous one, so the fields must be read in this sequence. Of the
 * parsed fields, only _serverRandom is public.
 */
package com.fenreto.rdplib.licensing;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.security.ServerCertificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.security.cert.CertificateException;

public class ServerLicenseRequest {

	ServerCertificate _serverCertificate = null;
	LicenseScopeList _licenseScopeList = null;
	int[] _keyExchangeList = null;
	public byte[] _serverRandom = null;
	LicenseProductInfo _licenseProductInfo = null;

	public int Extract(ReceivingBuffer rb, int offset, int packetLength) throws RdplibException, GeneralSecurityException, CertificateException, IOException {

		int new_offset = offset;
		_serverRandom = new byte[32];
		rb.getByteArray(new_offset, _serverRandom, 0, 32);
		new_offset += 32;
		_licenseProductInfo = new LicenseProductInfo();
		new_offset = _licenseProductInfo.Extract(rb, new_offset, packetLength);
		LicensingBinaryBlob licensingBinaryBlob = new LicensingBinaryBlob();
		new_offset = licensingBinaryBlob.Extract(rb, new_offset);
		// One LicensingBinaryBlob object is reused for both blobs, and the second Extract
		// overwrites its fields.
		if (0x000d /* BB_KEY_EXCHG_ALG_BLOB */ != licensingBinaryBlob._blobType)
			throw new RdplibException("Incorrect blob type for key exchange list: " + licensingBinaryBlob._blobType);

		// Each entry is a little-endian 32-bit value, so the count is the blob length divided by
		// 4; for example, 8 bytes give two entries.
		_keyExchangeList = new int[licensingBinaryBlob._blobLen / 4];
		for (int i = 0; i < _keyExchangeList.length; i++) {
			_keyExchangeList[i] = rb.get32LsbFirst(new_offset);
			new_offset += 4;
		}

		new_offset = licensingBinaryBlob.Extract(rb, new_offset);
		// A zero-length certificate blob means no certificate is present. Its type is then not
		// checked, and _serverCertificate stays null.
		if (licensingBinaryBlob._blobLen > 0) {
			if (0x0003 /* BB_CERTIFICATE_BLOB */ != licensingBinaryBlob._blobType)
				throw new RdplibException("Incorrect blob type for server certificate: " + licensingBinaryBlob._blobType);

			_serverCertificate = new ServerCertificate();
			new_offset = _serverCertificate.Extract(rb, new_offset, licensingBinaryBlob._blobLen);
		}

		_licenseScopeList = new LicenseScopeList();
		// The scope list gets what remains of packetLength after the bytes consumed so far; for
		// example, 200 minus 120 leaves 80.
		new_offset = _licenseScopeList.Extract(rb, new_offset, packetLength - (new_offset - offset));
		return new_offset;
	}

}
