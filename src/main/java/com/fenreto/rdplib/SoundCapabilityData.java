/*
 * Encodes the type-12 capability as a 16-bit soundFlags value followed by two zero bytes.
 */
package com.fenreto.rdplib;

public class SoundCapabilityData extends CapabilityData
{
	public static final int SOUND_BEEPS_FLAG = 0x00000001;
	public int soundFlags = 0;

	@Override
	public int apply( SendingBuffer buffer, int offset )
	{
		int new_offset = offset;
		{
			// Writing runs backwards, so the zero pad written first lands after soundFlags; the
			// method returns offset + 4.
			new_offset += 2;
			buffer.set16LsbFirst( new_offset, 0 );
			new_offset += 2;
			buffer.set16LsbFirst( new_offset, soundFlags );
		}
		return new_offset;
	}

	@Override
	public int parse( ReceivingBuffer buffer, int offset, int length )
	{
		return 0;
	}

	@Override
	public int getType()
	{
		return 12;
	}

	@Override
	public void beProcessed( RdpLayer layer )
	{
		throw new RuntimeException();
	}
}
