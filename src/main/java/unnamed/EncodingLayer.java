package unnamed;

import com.fenreto.rdplib.RdpLayer;

/**
 * Serialises the frame's groups and items into a buffer filled backward from its end, so each
 * group's contents are written before the counts and lengths that describe them.
 */
public final class EncodingLayer extends HeaderCodec {
	private PlaceholderType state;
	private IndexedPayload frame;

	public EncodingLayer(Header2 header) {
		super(header);
	}

	public EncodingLayer(Header2 header, IndexedPayload frame) {
		super(header);
		this.frame = frame;
	}

	@Override
	public final void advance(int[] cursor) {
		state = new PlaceholderType();
		cursor[0] += this.header.length;
	}

	@Override
	public final void write(GrowableByteBuffer buffer, int[] cursor) {
		// Start of this call's output; header.length is set from it at the end.
		int begin = cursor[0];

		final IndexedPayload frame = this.frame;
		final int begin2 = cursor[0];
		final ItemList payload2 = frame.payload;
		for (ItemArrayHolder payload1 : payload2.items) {
			final int begin1 = cursor[0];
			for (IntBox payload0 : payload1.items) {
				// bytes are placed counting back from the end of the buffer
				++cursor[0];
				int index=cursor[0];
				int value=payload0.value;
				buffer.ensureCapacity(index);
				buffer.buffer.put(buffer.buffer.capacity()-index,(byte) value);
				++cursor[0];
				index=cursor[0];
				buffer.ensureCapacity(index);
				buffer.buffer.put(buffer.buffer.capacity()-index,(byte) 1);
				++cursor[0];
				index=cursor[0];
				buffer.ensureCapacity(index);
				buffer.buffer.put(buffer.buffer.capacity()-index,(byte) 1);
				++cursor[0];
				index=cursor[0];
				buffer.ensureCapacity(index);
				buffer.buffer.put(buffer.buffer.capacity()-index,(byte) 0);
				cursor[0]+=2;
				buffer.putShortLittleEndian(cursor[0],64);
				cursor[0]+=2;
				buffer.putShortLittleEndian(cursor[0],256);
			}
			// Each item takes exactly 8 bytes (four single bytes, two shorts), so n divided by the
			// item count is 8. A group with no items writes that same 8-byte item size.
			int n = cursor[0] - begin1;
			int n4 = payload1.items.length;
			cursor[0] += 2;
			buffer.putShortLittleEndian(cursor[0], n4 == 0 ? 8 : (n /= n4));
			cursor[0] += 2;
			buffer.putShortLittleEndian(cursor[0], payload1.items.length);
			cursor[0] += 2;
			buffer.putShortLittleEndian(cursor[0], 53184);
			++cursor[0];
			int index=cursor[0];
			int value=1;
			buffer.ensureCapacity(index);
			buffer.buffer.put(buffer.buffer.capacity()-index,(byte) value);
			cursor[0] += 4;
			// The stored length runs from the group start through the two-byte short written just
			// after it.
			buffer.putIntLittleEndian(cursor[0], cursor[0] + 2 - begin1);
			cursor[0] += 2;
			buffer.putShortLittleEndian(cursor[0], 52161);
		}
		cursor[0] += 2;
		buffer.putShortLittleEndian(cursor[0], payload2.items.length);
		cursor[0] += 4;
		buffer.putIntLittleEndian(cursor[0], 8);
		cursor[0] += 2;
		buffer.putShortLittleEndian(cursor[0], 52160);
		// Measured before the trailing length, mode and total fields, so it excludes them.
		int n = cursor[0] - begin2;
		cursor[0] += 4;
		buffer.putIntLittleEndian(cursor[0], n);
		cursor[0] += 4;
		buffer.putIntLittleEndian(cursor[0], frame.mode);
		cursor[0] += 4;
		buffer.putIntLittleEndian(cursor[0], cursor[0] - begin2);
		this.header.length = cursor[0] - begin;

	}

	@Override
	public final RemoteFxLayer createHandler(RdpLayer layer) {
		// Without a decoder provider no handler is created and null is returned.
		if(layer.decoderProvider == null) return null;
		return new RemoteFxLayer(layer, layer.decoderProvider.getDecoder());
	}
	
	
	@Override
	public final int size() {
		// Returns the shared codec id counter (HeaderCodec.version, reset on each connection) and
		// then increments it, so each call yields a different value.
		return version++;
	}
}
