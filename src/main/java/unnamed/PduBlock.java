package unnamed;

import java.nio.Buffer;

/**
 * One entry of a bind_ack result list (p_result_t): the result (0 = acceptance) in type, the
 * provider reason in length, then the accepted transfer syntax (a 16-byte UUID and a 32-bit
 * version), which is skipped.
 */
public final class PduBlock {
	int type;
	int length;

	final void read(RpcBuffer buffer) {
		this.type = buffer.readShort();
		this.length = buffer.readShort();
		((Buffer) buffer.buffer).position(buffer.buffer.position() + 20);
	}
}
