/*
 * Parses a licensing packet from a receiving buffer into its public fields, in a fixed order: a
 * 32-byte server random, product info (an int id plus length-prefixed company name and product
 * id), a key exchange blob of type 13 holding ints, an optional certificate blob of type 3, and a
 * scope list. Offsets are tracked by hand with absolute reads. Each length is checked against an
 * end of packetOffset + vctLength, and an RdplibException aborts the parse on a bad type or
 * length. Fields set before a failure keep their values.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteOrder;

import javax.security.cert.CertificateException;

public final class LicensePacketParser {

	public RdpCertificate serverCertificate = null;
	public LicenseScopeList licenseBlob = null;
	public int[] keyExchangeMethods = null;
	public byte[] serverRandom = null;
	public StringPair productInfo = null;

	/**
	 * Starts at position and returns the offset just past the scope list.
	 */
	public final int parse(ReceivingBuffer in, int position, int vctLength) throws RdplibException, IOException, CertificateException {
		serverRandom = new byte[32];
		byte[] random = serverRandom;
		((Buffer) in.buffer).position(position);
		in.buffer.get(random, 0, 32);

		productInfo = new StringPair();
		StringPair info = productInfo;
		int packetOffset = position + 32;
		int offset = packetOffset;
		// Absolute getInt does not move the buffer position, so offset is advanced by 4 after each
		// read.
		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		info.id = in.buffer.getInt(offset);
		offset += 4;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int companyNameLen = in.buffer.getInt(offset);
		offset += 4;
		// The declared length must fit before the end; for example, with packetOffset 100 and
		// vctLength 50, a name at offset 108 may be at most 42 bytes.
		if ((offset + companyNameLen) > (packetOffset + vctLength)) {
			throw new RdplibException("Invalid company name length in License Product Info");
		}

		// The last two bytes of the length are left out of the string, so a length of 10 reads 8
		// bytes, and a length of 2 or less gives an empty name.
		if (companyNameLen > 2) {
			info.name = in.getUnicodeString(offset, companyNameLen - 2);
		} else {
			info.name = "";
		}
		offset += companyNameLen;

		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int productIdLen = in.buffer.getInt(offset);
		offset += 4;
		if ((offset + productIdLen) > (packetOffset + vctLength)) {
			throw new RdplibException("Invalid company name length in License Product ID");
		}

		if (productIdLen > 2) {
			info.value = in.getUnicodeString(offset, productIdLen - 2);
		} else {
			info.value = "";
		}
		offset += productIdLen;

		BlobHeader header = new BlobHeader();
		// read returns the offset past the blob header; the same header object is reused for the
		// certificate blob.
		offset = header.read(in, offset);
		// 13: key exchange algorithm blob
		if (13 != header.type) {
			throw new RdplibException("Incorrect blob type for key exchange list: " + header.type);
		}
		if (header.length < 0 || header.length > (packetOffset + vctLength) - offset) {
			throw new RdplibException("Invalid key exchange list length: " + header.length);
		}

		// One method per 4 bytes of blob length, so a length of 8 gives 2 methods.
		keyExchangeMethods = new int[header.length / 4];
		for (int i = 0; i < keyExchangeMethods.length; ++i) {
			in.buffer.order(ByteOrder.LITTLE_ENDIAN);
			keyExchangeMethods[i] = in.buffer.getInt(offset);
			offset += 4;
		}

		offset = header.read(in, offset);
		// A zero-length certificate blob skips the type check and leaves serverCertificate null.
		if (header.length > 0) {
			// 3: certificate blob
			if (3 != header.type) {
				throw new RdplibException("Incorrect blob type for server certificate: " + header.type);
			}
			if (header.length > (packetOffset + vctLength) - offset) {
				throw new RdplibException("Invalid server certificate length: " + header.length);
			}
			serverCertificate = new RdpCertificate();
			offset = serverCertificate.parseCertificate(in, offset, header.length);
		}

		licenseBlob = new LicenseScopeList();
		// The scope list gets what is left of vctLength after the bytes consumed since position.
		offset = licenseBlob.read(in, offset, vctLength - (offset - position));
		return offset;
	}
}
