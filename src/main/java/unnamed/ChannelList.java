package unnamed;

/**
 * The result list of a bind_ack PDU (p_result_list_t): a one-byte count and three reserved bytes,
 * then one result per presentation context the client offered.
 */
public final class ChannelList {
	PduBlock[] contexts;

	public final void read(RpcBuffer buffer) {
		int count = buffer.buffer.get() & 0xFF;
		// reserved byte and reserved 16-bit field
		buffer.buffer.get();
		buffer.readShort();
		this.contexts = new PduBlock[count];
		for (int i = 0; i < count; i++) {
			this.contexts[i] = new PduBlock();
			this.contexts[i].read(buffer);
		}
	}
}
