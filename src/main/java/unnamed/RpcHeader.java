package unnamed;

import com.fenreto.rpc.RpcException;

public final class RpcHeader implements RpcCodec {
	private PacketHeader ndrInstance;

	int packetType;
	int packetFlags;
	public int headerStart;
	int callId;
	int allocHint;
	int contextId;

	@Override
	public final void read(RpcBuffer buf) throws RpcException {
		int pos = buf.buffer.position();
		int paddingLength = pos % 8;
		if (paddingLength > 0) {
			buf.buffer.position(pos + 8 - paddingLength);
		} // align pos on 8

		headerStart = buf.buffer.position();

		int majorProtocolVersion = buf.buffer.get() & 0xff;
		if (majorProtocolVersion != 5) {
			throw new RpcException(
					"Unsupported major RPC protocol version: " + majorProtocolVersion);
		}
		int minorProtocolVersion = buf.buffer.get() & 0xff;
		if (minorProtocolVersion != 0) {
			throw new RpcException(
					"Unsupported minor RPC protocol version: " + minorProtocolVersion);
		}

		packetType = buf.buffer.get() & 0xff;
		packetFlags = buf.buffer.get() & 0xff;

		ndrInstance = new PacketHeader();
		ndrInstance.decode(buf);
		if (ndrInstance.flags != PacketHeader.INSTANCE.flags
				|| ndrInstance.code != PacketHeader.INSTANCE.code
				|| ndrInstance.version != PacketHeader.INSTANCE.version) {
			throw new RpcException("Unsupported DCE Data Representation Format");
		}

		callId = buf.readShort();
		allocHint = buf.readShort();
		contextId = buf.readInt();
	}

	@Override
	public final void write(RpcBuffer buf) {
		int pos = buf.buffer.position();
		int paddingLength = pos % 8;
		if (paddingLength > 0) {
			buf.buffer.position(pos + 8 - paddingLength);
		} // align pos on 8

		byte majorProtocolVersion = 5;
		buf.ensureCapacity(Byte.BYTES);
		buf.buffer.put(majorProtocolVersion);

		byte minorProtocolVersion = 0;
		buf.ensureCapacity(Byte.BYTES);
		buf.buffer.put(minorProtocolVersion);

		buf.ensureCapacity(Byte.BYTES);
		buf.buffer.put((byte) (packetType & 0xff));

		buf.ensureCapacity(Byte.BYTES);
		buf.buffer.put((byte) (packetFlags & 0xff));

		PacketHeader.INSTANCE.encode(buf);
		buf.writeShort(callId);
		buf.writeShort(allocHint);
		buf.writeInt(contextId);
	}
}
