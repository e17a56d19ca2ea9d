package com.fenreto.rdplib;

import java.io.Serializable;

/**
 * The server's auto-reconnect cookie (ARC_SC_PRIVATE_PACKET) from the Save Session Info PDU: the
 * logon id and the 16 random bits the client's ARC verifier is computed from. Kept across
 * activity restarts, hence Serializable.
 */
public class ServerAutoReconnectPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mLogonId = 0;
	public byte[] mArcRandomBits = new byte[16];

	public ServerAutoReconnectPacket() {
	}
}
