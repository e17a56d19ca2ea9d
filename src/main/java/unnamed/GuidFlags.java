package unnamed;

import java.util.UUID;

/**
 * An RPC syntax identifier (p_syntax_id_t): an interface or transfer-syntax UUID followed by its
 * major and minor version, each 16 bits.
 */
public final class GuidFlags {
	private final UuidValue uuid;
	private final int majorVersion;
	private final int minorVersion;

	public GuidFlags(UUID uuid, int majorVersion, int minorVersion) {
		this.uuid = new UuidValue(uuid);
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	public final void write(RpcBuffer buffer) {
		this.uuid.write(buffer);
		buffer.writeShort(this.majorVersion);
		buffer.writeShort(this.minorVersion);
	}
}
