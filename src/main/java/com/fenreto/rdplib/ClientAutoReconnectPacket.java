package com.fenreto.rdplib;

public class ClientAutoReconnectPacket {
	public static final int AUTO_RECONNECT_VERSION_1	= 0x0000001;
	
	public int mLogonId = 0;
	public byte[] mSecurityVerifier = null;

	public int apply(SendingBuffer buffer, int offset) {
		int new_offset = offset;
		
		//SecurityVerifier (16 bytes): A 16-byte array. The ARC_SC_PRIVATE_PACKET 
		//(section 2.2.4.2.1.1) securityVerifier field received in the Auto-Reconnect 
		//Status PDU (section 2.2.4.2.1).
		new_offset += mSecurityVerifier.length; buffer.setByteArray(new_offset, mSecurityVerifier);

		//LogonId (4 bytes): A 32-bit, unsigned integer. An ID that denotes the 
		//new session to which the client has been redirected.
		new_offset += 4; buffer.set32LsbFirst(new_offset, mLogonId);

		//Version (4 bytes): A 32-bit, unsigned integer. The version of the 
		//auto-reconnect packet . This field MUST be set to 0x00000001.
		new_offset += 4; buffer.set32LsbFirst(new_offset, AUTO_RECONNECT_VERSION_1);

		//cbLen (4 bytes): A 32-bit, unsigned integer. The length of the 
		//structure in bytes.
		new_offset += 4; buffer.set32LsbFirst(new_offset, new_offset - offset);

		return new_offset;
	}
}
