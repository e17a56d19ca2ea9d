/*
 * Parses an X.509 chain laid out as a little-endian 32-bit count followed by that many entries,
 * each a little-endian 32-bit length and that many encoded bytes, into the certificates field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.nio.Buffer;
import java.nio.ByteOrder;

import javax.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CertificateChainReader {

	X509Certificate[] certificates = null;

	public final int readCertificates(ReceivingBuffer buf, int pos, int lag) throws CertificateException {
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int num = buf.buffer.getInt(pos);
		int offset = pos + 4;
		// Each entry needs at least its 4-byte length, so the count cannot exceed the remaining
		// bytes divided by 4; with limit 100 and pos 0, at most 24 entries pass.
		if (num < 0 || num > (buf.buffer.limit() - offset) / 4) {
			throw new CertificateException("invalid certificate count: " + num);
		}
		// The array is replaced on each call, so a failure partway leaves earlier slots filled and
		// later ones null.
		certificates = new X509Certificate[num];
		for (int i = 0; i < num; ++i) {
			buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int length = buf.buffer.getInt(offset);
			offset += 4;
			if (length < 0 || length > buf.buffer.limit() - offset) {
				throw new CertificateException("invalid certificate length: " + length);
			}
			byte b[] = new byte[length];
			((Buffer) buf.buffer).position(offset);
			buf.buffer.get(b, 0, length);
			offset += length;
			// Read through CertificateFactory: javax.security.cert.X509Certificate.getInstance
			// fails on desktop JDKs and gives the same certificate on Android.
			try {
				certificates[i] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(b));
			} catch (java.security.cert.CertificateException e) {
				// Parsing errors are rethrown as the javax exception type this method declares,
				// keeping only the message.
				throw new CertificateException(e.getMessage());
			}
		}
		// The result is pos plus lag as given, not the offset reached after the last certificate.
		return pos + lag;
	}
}
