/*
 * Capability set of type 20 that holds virtual-channel flags and an optional chunk size. parse
 * fills the fields from a received set, and beProcessed hands the object to the RdpLayer.
 */
package com.fenreto.rdplib;

public class VirtualChannelCapabilityData extends CapabilityData
{
	public static final int VCCAPS_NO_COMPR = 0x00000000;
	public static final int VCCAPS_COMPR_SC = 0x00000001;
	public static final int VCCAPS_COMPR_CS_8K = 0x00000002;

	int mFlags = 0;
	int mVCChunkSize = 0;
	boolean mVCChunkSizePresent = false;
	
	
	
	@Override
	public int
	getType() 
	{
		return 20;
	}

	@Override
	public int apply(SendingBuffer sendingBuffer, int offset) 
	{
		// The flags are written 4 bytes past offset, and the chunk size is not written.
		int new_offset = offset + 4;
		
		sendingBuffer.set32LsbFirst(new_offset, mFlags);

		return new_offset;
	}

	@Override
	public int parse(ReceivingBuffer receivingBuffer, int offset, int length) throws RdplibException 
	{
		int new_offset = offset;
		mFlags = receivingBuffer.get32LsbFirst(new_offset);
		new_offset += 4;
		// The chunk size is read only when at least 4 bytes of length remain after the flags, e.g.
		// a length of 8 reads it, while a length of 4 leaves mVCChunkSizePresent false.
		if (length - (new_offset - offset) >= 4)
		{
			mVCChunkSizePresent = true;
			mVCChunkSize = receivingBuffer.get32LsbFirst(new_offset);
			new_offset += 4;
		}

		return new_offset;
	}

	@Override
	public void beProcessed(RdpLayer rdpLayer)
	{
		rdpLayer.processServerCapabilityData(this);
	}
}
