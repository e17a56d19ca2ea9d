/*
 * Turns bytes into lowercase hexadecimal digits written to a byte stream, two digits per byte,
 * high nibble first. The constructor also builds a 128-entry table that maps the ASCII codes of
 * 0-9, a-f and A-F back to their values 0 to 15.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes bytes to lowercase hex notation.
 * 
 */
public final class HexCodec {
	private byte[] hexChars = { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
			(byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
			(byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e',
			(byte) 'f'
	};
	/**
	 * Indexed by ASCII code; entries for all other characters stay 0.
	 */
	private byte[] reverseTable = new byte[128];

	public HexCodec() {
		buildReverseTable();
	}

	private void buildReverseTable() {
		for (int i = 0; i < 16; i++)
			reverseTable[hexChars[i]] = (byte) i;
		// Uppercase letters reuse the lowercase values, so 'A' and 'a' both map to 10.
		reverseTable[(byte) 'A'] = reverseTable[(byte) 'a'];
		reverseTable[(byte) 'B'] = reverseTable[(byte) 'b'];
		reverseTable[(byte) 'C'] = reverseTable[(byte) 'c'];
		reverseTable[(byte) 'D'] = reverseTable[(byte) 'd'];
		reverseTable[(byte) 'E'] = reverseTable[(byte) 'e'];
		reverseTable[(byte) 'F'] = reverseTable[(byte) 'f'];
	}

	/**
	 * Writes the hex digits of the first len bytes and returns the number of digits written.
	 */
	public final int encode(byte in[], int len, ByteArrayOutputStream out)
			throws IOException {
		// Reads only the first len bytes, so len must not exceed in.length. Example: byte 0x3C
		// writes '3' then 'c'.
		for (int i = 0; i < len + 0; i++) {
			int v = in[i] & 0xFF;
			out.write(hexChars[v >>> 4]);
			out.write(hexChars[v & 0xF]);
		}

		// The count is computed rather than measured: always 2 per byte.
		return len * 2;
	}

}
