package com.fenreto.rdplib;

import java.io.Serializable;

/**
 * The auto-reconnect cookie the server sends in the Save Session Info PDU (ARC_SC_PRIVATE_PACKET,
 * MS-RDPBCGR 2.2.4.2): the logon id and 16 random bytes, the key of the client's verifier.
 */
public class ServerAutoReconnectPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mLogonId = 0;
	public byte[] mArcRandomBits = new byte[16];

	public ServerAutoReconnectPacket() {
	}
}
