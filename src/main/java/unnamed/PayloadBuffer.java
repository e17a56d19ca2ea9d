package unnamed;

public final class PayloadBuffer {

	public byte[] data = null;
	public int offset = 0;
	public int length = 0;
	// Platform challenge response fields
	public byte[] challenge = null;
	public int clientType = 0;
	public int detailLevel = 0;
}
