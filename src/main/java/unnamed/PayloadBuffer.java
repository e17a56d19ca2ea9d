package unnamed;

public final class PayloadBuffer {

	public byte[] data = null;
	public int offset = 0;
	public int length = 0;
}
