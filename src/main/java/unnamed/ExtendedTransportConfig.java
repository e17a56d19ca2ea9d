/*
 * Bundles the parts of one RTS message. These are a header with fixed bytes and no secondary or
 * data length, two connection-id commands, a lifetime field, an integer field and a UUID field.
 * The constructor fills every part from its three UUIDs and fixed constants. TransportConfig
 * builds the same header and ids but with a single integer field.
 */
package unnamed;

import java.util.UUID;

public final class ExtendedTransportConfig {
	RtsHeader settings;
	ConnectionIdCommand channel1;
	ConnectionIdCommand channel2;
	ChannelLifetimeField codec1;
	IntegerField codec2;
	UuidField codec3;

	ExtendedTransportConfig(UUID channel1Id, UUID channel2Id, UUID channel3Id) {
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

		this.codec1 = new ChannelLifetimeField();
		this.codec1.value = 0x40000000;

		this.codec2 = new IntegerField();
		this.codec2.value = 0x000493e0;

		this.codec3 = new UuidField();
		this.codec3.holder.uuid = channel3Id;
	}
}
