/*
 * Handshake PDU with id 11 whose body is a single four-byte little-endian zero. It is send-only:
 * read and handle both throw.
 */
package unnamed;

public final class ZeroFlagsPdu extends BaseHandshakePdu {
	private final boolean firstFlag;
	private final boolean secondFlag;
	
	public ZeroFlagsPdu() {
		this.firstFlag = false;
		this.secondFlag = false;
	}
	
	@Override
	public final int getId() {
		return 11;
	}
	
	@Override
	public int write(GrowableByteBuffer writer) {
		writer.putIntLittleEndian(4, 0);
		
		return 4;
	}

	@Override
	public int read(ReceivingBuffer reader, int offset) {
		throw new RuntimeException();
	}

	@Override
	public void handle(RailChannel rail) {
		throw new RuntimeException();
	}
}
