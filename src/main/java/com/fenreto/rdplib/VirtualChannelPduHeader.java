/*
 * Holds the virtual-channel PDU header fields. parse reads a 4-byte total length and then 4-byte
 * flags, least significant byte first, and returns the offset after both. The static apply writes
 * the flags at offset + 4 and a length at offset + 8.
 */
package com.fenreto.rdplib;

public class VirtualChannelPduHeader 
{
	//(FLAG 0x01)
	public static final int CHANNEL_FLAG_FIRST = 0x01;
	//(FLAG 0x02)
	public static final int CHANNEL_FLAG_LAST = 0x02;
	//(FLAG 0x10)
	public static final int CHANNEL_FLAG_SHOW_PROTOCOL = 0x10;
	//(FLAG 0x20)
	public static final int CHANNEL_FLAG_SUSPEND = 0x20;
	//(FLAG 0x40)
	public static final int CHANNEL_FLAG_RESUME = 0x40;
	
	/**
	 * The packet flags sit in higher bits than the CHANNEL_FLAG_* values, so both sets can be
	 * OR-ed into one flags word.
	 */
	public static final int CHANNEL_PACKET_AT_FRONT = 0x00400000;

	public static final int CHANNEL_PACKET_FLUSHED = 0x00800000;

	public static final int CHANNEL_PACKET_COMPRESSED = 0x00200000;
	
	
	public int mTotalLength;
	public int mFlags;
	
	public static int
	apply(SendingBuffer sendingBuffer, int offset, int length, int flags)
	{
		int new_offset = offset + 4;
		sendingBuffer.set32LsbFirst(new_offset, flags);
		new_offset += 4;
		sendingBuffer.set32LsbFirst(new_offset, length);
		// Returns offset + 8, where the length was written.
		return new_offset;
	}
	
	/**
	 * @param receivingBuffer
	 * @param offset
	 * @return new offset
	 */
	public int parse(ReceivingBuffer receivingBuffer, int offset) throws RdplibException
	{
		int new_offset = offset;

		mTotalLength = receivingBuffer.get32LsbFirst(new_offset);
		new_offset += 4;

		mFlags = receivingBuffer.get32LsbFirst(new_offset);
		new_offset += 4;
		
		return new_offset;
	}
}
