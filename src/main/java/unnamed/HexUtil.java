/*
 * Hex-encodes a byte array into a new byte array through one shared HexCodec, collecting the
 * output in memory.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HexUtil {

	private static final HexCodec encoder = new HexCodec();

	public static byte[] encode(byte[] a) {
		return encodeWithLength(a, a.length);
	}

	private static byte[] encodeWithLength(byte[] data, int length) {

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			encoder.encode(data, length, buf);
		} catch (IOException e) {
			// The IOException is wrapped unchecked so that encode declares no checked exceptions.
			throw new RuntimeException("exception encoding Hex string: " + e);
		}
		return buf.toByteArray();
	}

}
