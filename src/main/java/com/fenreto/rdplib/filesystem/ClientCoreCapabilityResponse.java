/*
 * A core capability packet whose packet id is 0x4350; the parsing and writing come from
 * CoreCapabiltyPacket.
 */
package com.fenreto.rdplib.filesystem;

public class ClientCoreCapabilityResponse extends CoreCapabiltyPacket {

	@Override
	public int getPacketId() {
		return 0x4350;
	}

}
