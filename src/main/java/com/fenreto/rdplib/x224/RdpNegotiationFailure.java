/*
 * Parses the RDP negotiation failure structure sent by the server and turns its failure code into
 * readable text. Parsing fills mFailureCode, and getMessage then reads it, so parse must be called
 * first for the message to reflect the server's reply.
 */
package com.fenreto.rdplib.x224;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

public class RdpNegotiationFailure {
	
	/**
	 * Parses the negotiation failure structure.
	 * @param receivingBuffer
	 * @param offset
	 * @throws RdplibException
	 */
	public int parse(ReceivingBuffer receivingBuffer, int offset) throws RdplibException
	{
		int new_offset = offset;
		// The first byte and the two after it are skipped unread, so the failure code starts at
		// offset + 3 and parse returns offset + 7.
		new_offset++;

		
		new_offset += 2; // unused
		
		// The code is a 32-bit value read least significant byte first.
		mFailureCode = receivingBuffer.get32LsbFirst(new_offset);
		new_offset += 4;
		
		return new_offset;
	}
	
	/*
	  Failure code reported by the server, one of the constants below.
	 * */
	public int mFailureCode;
	
	/**
	 * Maps each of the five known codes to a fixed sentence; any other value, including the
	 * default 0 before parsing, yields an empty string, not null.
	 */
	public String getMessage()
	{
		String message = "";
		switch (mFailureCode)
		{
			case SSL_REQUIRED_BY_SERVER:
				message = "The server requires that the client support Enhanced RDP Security (section 5.4) with either TLS 1.0 (section 5.4.5.1) or CredSSP (section 5.4.5.2). If only CredSSP was requested then the server only supports TLS.";
				break;
				
			case SSL_NOT_ALLOWED_BY_SERVER:
				message = "The server is configured to only use Standard RDP Security mechanisms (section 5.3) and does not support any External Security Protocols (section 5.4.5).";
				break;
				
			case SSL_CERT_NOT_ON_SERVER:
				message = "The server does not possess a valid server authentication certificate and cannot initialize the External Security Protocol Provider (section 5.4.5).";
				break;
				
			case INCONSISTENT_FLAGS:
				message = "The list of requested security protocols is not consistent with the current security protocol in effect. This error is only possible when the Direct Approach (see sections 5.4.2.2 and 1.3.1.2 is used and an External Security Protocol (section 5.4.5) is already being used.";
				break;
				
			case HYBRID_REQUIRED_BY_SERVER:
				message = "The server requires that the client support Enhanced RDP Security (section 5.4) with CredSSP (section 5.4.5.2).";
				break;
				
			default:
				break;
		}
		return message;
	}

	/**
	 * These five values are the only codes getMessage recognises.
	 */
	public final static int SSL_REQUIRED_BY_SERVER 		 = 0x00000001;
	public final static int SSL_NOT_ALLOWED_BY_SERVER	 = 0x00000002;
	public final static int SSL_CERT_NOT_ON_SERVER		 = 0x00000003;
	public final static int INCONSISTENT_FLAGS			 = 0x00000004;
	public final static int HYBRID_REQUIRED_BY_SERVER	 = 0x00000005;
}
