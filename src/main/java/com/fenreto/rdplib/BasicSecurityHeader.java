/*
 * Writes and reads the four-byte security header: a 16-bit flags field and a 16-bit zero field,
 * both little-endian. The SEC_ constants are the flag bits.
 */
package com.fenreto.rdplib;

public class BasicSecurityHeader {
	public final static int SEC_EXCHANGE_PKT = 0x0001;
	public final static int SEC_ENCRYPT = 0x0008;
	public final static int SEC_RESET_SEQNO = 0x0010;
	public final static int SEC_IGNORE_SEQNO = 0x0020;
	public final static int SEC_INFO_PKT = 0x0040;
	public final static int SEC_LICENSE_PKT = 0x0080;
	public final static int SEC_LICENSE_ENCRYPT_CS = 0x0200;
	public final static int SEC_LICENSE_ENCRYPT_SC = 0x0200;
	public final static int SEC_REDIRECTION_PKT = 0x0400;
	public final static int SEC_SECURE_CHECKSUM = 0x0800;
	public final static int SEC_FLAGSHI_VALID = 0x8000;
	
    public static int Apply(SendingBuffer sendingBuffer, int offset, int flags)
    {
    	// The cursor moves before each write, and the writes go in the reverse of Extract's read
    	// order. With offset 0, zero is stored at 2 and the flags at 4, and the method returns 4,
    	// the position of the last field written.
    	int byteCount = offset;
    	
    	byteCount += 2;		//fillerField
    	
    	sendingBuffer.set16LsbFirst(byteCount, 0);
    	byteCount += 2;
    	
    	sendingBuffer.set16LsbFirst(byteCount, flags);
		
		return byteCount;
    }

    public int _flags = 0;
    public int Extract(ReceivingBuffer receivingBuffer, int offset) throws RdplibException
    {
    	int byteCount = offset;

    	// Reads the flags and skips the two filler bytes, so the result is offset + 4.
    	_flags = receivingBuffer.get16LsbFirst(byteCount);
    	byteCount += 2;
   		
    	//filler field after flags field
    	byteCount += 2;
		
		return byteCount;
    }
}
