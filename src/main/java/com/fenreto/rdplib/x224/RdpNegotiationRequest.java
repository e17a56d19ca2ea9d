package com.fenreto.rdplib.x224;

import com.fenreto.rdplib.SendingBuffer;

public class RdpNegotiationRequest {
	
	/**
	 * 
	 * @param sendingBuffer
	 * @param offset where RdpNegotiationRequest structure begins
	 * @return offset where the structure ends
	 */
	public int apply(SendingBuffer sendingBuffer, int offset) 
	{
		int new_offset = offset;
		return new_offset;
	}

	
	/**
	 * PROTOCOL_RDP_FLAG is zero, so it cannot be tested as a bit. It means no other flag is set.
	 */
	public final static int PROTOCOL_RDP_FLAG = 0x00000000;
	public final static int PROTOCOL_SSL_FLAG = 0x00000001;
	public final static int PROTOCOL_HYBRID_FLAG = 0x00000002;
}
