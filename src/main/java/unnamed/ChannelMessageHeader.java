/*
 * Serializes a channel message header in three parts: the channel name as a Unicode string, then
 * the payload length, then the byte count of the name. The offset is advanced before each integer
 * is put.
 */
package unnamed;

public final class ChannelMessageHeader {
	public String channelName;
	public int length;

	public ChannelMessageHeader() {
	}

	public final int write(GrowableByteBuffer buffer, int offset) {
		int off = FixedStringWriter.writeUnicodeString(buffer, channelName, offset, true);
		// Byte count of the name, measured as how far the string writer moved the offset.
		int length = off - offset;
		off += 4;
		buffer.putIntLittleEndian(off, this.length);
		off += 4;
		buffer.putIntLittleEndian(off, length);
		// Returns the offset at which the name length was put; RemoteAssistanceChannel.sendMessage
		// sends from this position.
		return off;
	}

}
