/*
 * Splits a java.util.UUID into the fields of the classic UUID layout: time low, mid and high, two
 * clock-sequence bytes and six node bytes. It reads or writes those 16 bytes in that order through
 * an RpcBuffer. The no-argument constructor leaves every field zero until read fills them.
 */
package unnamed;

import java.util.UUID;

public final class UuidValue implements RpcCodec {

	public UuidValue() {
	}

	public UuidValue(final UUID uuid) {
		long tmpLong = uuid.getMostSignificantBits();
		// The most significant half is split into 32, 16 and 16 bits. For example,
		// 0x1122334455667788 gives timeLow 0x11223344, timeMid 0x5566 and timeHigh 0x7788.
		this.timeLow = (int) ((tmpLong >> 32) & 0xFFFFFFFFl);
		this.timeMid = (int) (tmpLong >> 16) & 0xFFFF;
		this.timeHigh = (int) tmpLong & 0xFFFF;
		tmpLong = uuid.getLeastSignificantBits();
		// The least significant half gives its top two bytes to the clock sequence and its other
		// six, highest first, to node.
		this.clockSeqHigh = (int) (tmpLong >> 56) & 0xFF;
		this.clockSeqLow = (int) (tmpLong >> 48) & 0xFF;
		this.node[0] = (byte) (int) ((tmpLong >> 40) & 0xFF);
		this.node[1] = (byte) (int) ((tmpLong >> 32) & 0xFF);
		this.node[2] = (byte) (int) ((tmpLong >> 24) & 0xFF);
		this.node[3] = (byte) (int) ((tmpLong >> 16) & 0xFF);
		this.node[4] = (byte) (int) ((tmpLong >> 8) & 0xFF);
		this.node[5] = (byte) (int) (tmpLong & 0xFF);
	}

	/**
	 * Field initializers run before the constructor body, so node already exists when the UUID
	 * constructor fills it.
	 */
	private byte[] node = new byte[6];

	private int timeLow;

	private int timeMid;

	private int timeHigh;

	private int clockSeqHigh;

	private int clockSeqLow;

	@Override
	public final void write(final RpcBuffer buffer) {
		buffer.writeInt(this.timeLow);
		buffer.writeShort(this.timeMid);
		buffer.writeShort(this.timeHigh);
		buffer.ensureCapacity(1);
		buffer.buffer.put((byte) (this.clockSeqHigh & 0xFF));
		buffer.ensureCapacity(1);
		buffer.buffer.put((byte) (this.clockSeqLow & 0xFF));
		buffer.ensureCapacity(this.node.length);
		buffer.buffer.put(this.node);
	}

	@Override
	public final void read(final RpcBuffer buffer) {
		this.timeLow = buffer.readInt();
		this.timeMid = buffer.readShort();
		this.timeHigh = buffer.readShort();
		this.clockSeqHigh = buffer.buffer.get() & 0xFF;
		this.clockSeqLow = buffer.buffer.get() & 0xFF;
		buffer.buffer.get(this.node, 0, this.node.length);
	}

}
