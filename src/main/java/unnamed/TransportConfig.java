/*
 * Bundles the parts of one RTS message. These are a header with fixed bytes and no secondary or
 * data length, two connection-id commands built from the given UUIDs, and one integer field set to
 * 32768. ExtendedTransportConfig builds the same header and ids with three fields in place of this
 * one.
 */
package unnamed;

import java.util.UUID;

public final class TransportConfig {
	RtsHeader settings;
	ConnectionIdCommand channel1;
	ConnectionIdCommand channel2;
	public IntRecord2 codec;
	
	TransportConfig(UUID channel1Id, UUID channel2Id) {
		this.settings = new RtsHeader();
		settings.headerByte0 = 5;
		settings.headerByte1 = 0;
		settings.headerByte2 = 20;
		settings.headerByte3 = 3;
		settings.secondaryLength = 0;
		settings.dataLength = 0;
		this.channel1 = new ConnectionIdCommand();
		this.channel1.connectionId.uuid = channel1Id;
		this.channel2 = new ConnectionIdCommand();
		this.channel2.connectionId.uuid = channel2Id;
		this.codec = new IntRecord2();
		this.codec.value = 32768;
	}
}
