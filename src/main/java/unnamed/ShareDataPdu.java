/*
 * Parses a one-byte type followed by four compact integers, in header, body, trailer and footer
 * order, then passes the remaining bytes to readData. The getters return those parsed values, so
 * they hold only defaults until read has run. Masking with 0xff turns a signed byte such as -1
 * into 255.
 */
package unnamed;

public final class ShareDataPdu extends CursorBitmap {
	private int type = 0;
	private CompactSignedInt header = new CompactSignedInt();
	private CompactSignedInt body = new CompactSignedInt();
	private CompactUnsignedInt trailer = new CompactUnsignedInt();
	private CompactUnsignedInt footer = new CompactUnsignedInt();

	public int read(ReceivingBuffer buffer, int offset) {
		type = (int) buffer.buffer.get(offset) & 0xff;
		offset = header.readFrom(buffer, offset + 1);
		offset = body.readFrom(buffer, offset);
		offset = trailer.readFrom(buffer, offset);
		offset = footer.readFrom(buffer, offset);
		return readData(buffer, offset);
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getHeaderSize() {
		return header.value;
	}

	@Override
	public int getBodySize() {
		return body.value;
	}

	@Override
	public int getTrailerSize() {
		return trailer.value;
	}

	@Override
	public int getFooterSize() {
		return footer.value;
	}
}
