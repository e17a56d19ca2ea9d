/*
 * Decodes a little-endian record from a ReceivingBuffer, starting at an absolute offset the caller
 * supplies, and fills this object's fields. parse checks a 16-bit signature, then reads a record
 * size, a 32-bit value and a flag word. For each set flag it reads one length-prefixed item in a
 * fixed order, calling checkLength before each read. The returned offset comes from the record
 * size, not from how far the fields reached.
 */
package unnamed;

import java.nio.ByteOrder;

public final class ChallengeMessage {
	public	String domainName = null;
	public byte[] serverChallenge = null;
	private String userNameField = null;
	private String workstationField = null;
	private String serverNameField = null;
	public String targetInfoField = null;
	public	String[] nameList = null;
	public String extraField = null;
	private	boolean	oemSupplied;
	private byte[] oemWorkstationBytes;
	private boolean sealed;
	private boolean datagram;
	public boolean lmKeySupplied;
	public int offset;
	
	/**
	 * Throws on a negative offset or length, or on a length longer than the bytes left past
	 * offset. Comparing against limit minus offset avoids the int overflow that offset plus length
	 * could reach. With limit 100 and offset 90, a length of 10 passes and 11 throws.
	 */
	private static void checkLength(ReceivingBuffer receiving, int offset, int length) {
		if (length < 0 || offset < 0 || length > receiving.buffer.limit() - offset) {
			throw new RuntimeException();
		}
	}

	public final int parse(ReceivingBuffer receiving, int offset) {
		final int startOffset = offset;
		receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
		short signature = receiving.buffer.getShort(offset);
		offset += 2;
		// The short is masked before comparing, so the check works on the unsigned 16-bit value.
		if ((int)(signature & 0xFFFF) != 0x0400) {
			throw new RuntimeException();
		}
		receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int recordSize = receiving.buffer.getShort(offset);
		offset += 2;
		// The size is read as a signed short and then masked, so a stored 0xFFFF becomes 65535
		// rather than -1.
		recordSize &= 0xFFFF;
		receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.offset = receiving.buffer.getInt(offset);
		offset += 4;
		receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int negotiateFlags = receiving.buffer.getInt(offset);
		offset += 4;
		// Only these four bits are kept as booleans; the full flag word is used below to pick the
		// fields that follow, but it is not stored.
		sealed = (0 != (negotiateFlags & 0x20));
		datagram = (0 != (negotiateFlags & 0x40));
		lmKeySupplied= (0 != (negotiateFlags & 0x80));
		oemSupplied = (0 != (negotiateFlags & 0x2000));
		// Each field is a 4-byte length followed by that many bytes, and strings are requested two
		// bytes shorter than the stored length. Fields are read in ascending bit order, except
		// that bit 0x1000 is read before 0x800.
		if (0 != (negotiateFlags & 0x00000001)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			domainName = receiving.getUnicodeString(offset, fieldLength - 2);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00000002)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int challengeLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, challengeLength);
			serverChallenge = new byte[challengeLength];
			// The bulk get reads from the buffer position, so the position is set first; the
			// absolute reads that follow ignore where it ends up.
			receiving.buffer.position(offset);
			receiving.buffer.get(serverChallenge, 0, challengeLength);
			offset += challengeLength;
		}
		if (0 != (negotiateFlags & 0x00000004)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			userNameField = receiving.getUnicodeString(offset, fieldLength - 2);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00000008)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			workstationField = receiving.getUnicodeString(offset, fieldLength - 2);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00000010)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			serverNameField = receiving.getUnicodeString(offset, fieldLength - 2);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00000100)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			targetInfoField = receiving.getUnicodeString(offset, fieldLength - 2);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00000200)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			extraField = receiving.getUnicodeString(offset, fieldLength - 2);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00001000)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			checkLength(receiving, offset, fieldLength);
			oemWorkstationBytes = new byte[fieldLength];
			receiving.buffer.position(offset);
			receiving.buffer.get(oemWorkstationBytes, 0, fieldLength);
			offset += fieldLength;
		}
		if (0 != (negotiateFlags & 0x00000800)) {
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int fieldLength = receiving.buffer.getInt(offset);
			offset += 4;
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int count = receiving.buffer.getInt(offset);
			offset += 4;
			// Each name needs at least its own 4-byte length, so count may not exceed the
			// remaining bytes divided by four. With 40 bytes left, at most 10 names are allowed,
			// which bounds the array before it is allocated.
			if (count < 0 || offset < 0 || count > (receiving.buffer.limit() - offset) / 4) {
				throw new RuntimeException();
			}
			nameList = new String[count];
			for (int i = 0; i < count; i++)
			{
				receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
				int nameLength = receiving.buffer.getInt(offset);
				offset += 4;		
				checkLength(receiving, offset, nameLength);
				nameList[i] = receiving.getUnicodeString(offset, nameLength - 2);
				offset += nameLength;
			}
		}
		// The header's size decides where the next record starts, so this result does not depend
		// on how many field bytes were actually parsed.
		return startOffset + recordSize;

	}
}
