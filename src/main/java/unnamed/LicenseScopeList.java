package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

/**
 * The license scope list of a server license request (SCOPE_LIST): a count followed by that many
 * scope blobs (type 14), each an ANSI string with its terminating zero.
 */
public final class LicenseScopeList {
	public String[] scopes = null;
	public int length = 0;

	/**
	 * Reads the list from offset within length bytes and returns the offset after it.
	 */
	public final int read(ReceivingBuffer in, int offset, int length) throws RdplibException {
		final int start = offset;
		final int end = offset + length;
		in.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int count = in.buffer.getInt(offset);
		offset += 4;
		// Each scope takes at least its 4-byte blob header
		if (count < 0 || count > (end - offset) / 4) {
			throw new RdplibException("Incorrect scope count in License Scope List: " + count);
		}
		this.scopes = new String[count];
		BlobHeader header = new BlobHeader();
		for (int i = 0; i < count; ++i) {
			offset = header.read(in, offset);
			if (14 != header.type) {
				throw new RdplibException("Incorrect blob type in License Scope List: " + header.type);
			}
			if (header.length > end - offset) {
				throw new RdplibException("Incorrect blob length in License Scope List");
			}
			// The terminating zero is not part of the scope name
			int nameLength = header.length;
			if (nameLength > 0 && in.buffer.get(offset + nameLength - 1) == 0) {
				nameLength--;
			}
			this.scopes[i] = in.getAnsiString(offset, nameLength);
			offset += header.length;
		}
		this.length = offset - start;
		return offset;
	}
}
