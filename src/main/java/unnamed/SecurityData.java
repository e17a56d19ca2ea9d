/*
 * Holds security flags, a key and extra bytes, and exposes three preset ChunkWriter configurations
 * as constants.
 */
package unnamed;

public final class SecurityData {

	public int flags;

	public byte[] key;
	
	public byte[] extra;

	public static final ChunkWriter VERSION_ONE = new ChunkWriter(34, 2, 0x0000,
			0xFFFF);
	public static final ChunkWriter VERSION_TWO = new ChunkWriter(1, 1, 0x0001,
			0x0420);
	public static final ChunkWriter NO_LIMIT = new ChunkWriter(0xFFFF, 0xFC17, 0xFFFF,
			0xFFFF);

	/**
	 * Sets the same null and zero values that Java gives fields by default.
	 */
	public SecurityData() {
		key = null;
		extra = null;
		flags = 0;
	}
}
