/*
 * Wraps a ByteBuffer so received protocol data can be read at absolute offsets as integers of 8 to
 * 64 bits or as UTF-16LE or ASCII strings. Each multi-byte getter sets the buffer's byte order
 * just before reading, because that order is shared state that the previous call may have changed.
 * Reassembly code appends through mBuffer's own position and calls adjustCapacity before each
 * append so that bytes already stored survive growth.
 */
package com.fenreto.rdplib;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReceivingBuffer
{
	public ByteBuffer mBuffer = null;
	
	static final int GRANULARITY = 512;
	
	public static ReceivingBuffer allocateDefault()
	{
		return new ReceivingBuffer( 16384, GRANULARITY );
	}
	
	static ReceivingBuffer allocate( byte[] buffer )
	{
		return new ReceivingBuffer( buffer );
	}
	
	/**
	 * Rounds capacity up to the next multiple of granularity: 1000 with 512 gives 1024, and 16384
	 * stays 16384.
	 */
	private static int calculatedGranularCapacity( int capacity, int granularity )
	{
		return ( ( capacity + granularity - 1 ) / granularity ) * granularity;		
	}
	
	private ReceivingBuffer( int capacity, int granularity )
	{
		mBuffer = ByteBuffer.allocate( calculatedGranularCapacity( capacity, granularity ) );
	}

	public ReceivingBuffer( byte[] buffer )
	{
		mBuffer = ByteBuffer.wrap(buffer);
	}
	
	public byte[] getArray()
	{
		return mBuffer.array();
	}

	public int getCapacity()
	{
		return mBuffer.capacity();
	}

	public int get8( int index )
	{
		// The mask turns the signed byte into 0..255, so 0xFF reads as 255 rather than -1.
		return mBuffer.get( index ) & 0x000000ff;
	}
	
	public int get16MsbFirst( int index )
	{
		mBuffer.order( ByteOrder.BIG_ENDIAN );
		return mBuffer.getShort( index ) & 0x0000ffff;
	}

	public int get16LsbFirst( int index )
	{
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		return mBuffer.getShort( index ) & 0x0000ffff;
	}
	
	public int get32MsbFirst( int index )
	{
		mBuffer.order( ByteOrder.BIG_ENDIAN );
		return mBuffer.getInt( index );
	}
	
	public int get32LsbFirst( int index )
	{
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		return mBuffer.getInt( index );
	}
	
	public long get64LsbFirst( int index )
	{
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		return mBuffer.getLong( index );
	}

	public String getUnicodeString( int index, int numBytes )
	{
		String unicodeStr = null;
		try
		{
			unicodeStr = new String( mBuffer.array(), index, numBytes, "UTF-16LE" );
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException( "UnsupportedEncodingException for the encoding type UTF-16LE in ReceivingBuffer.getUnicodeString()", e );
		}
		
		return unicodeStr;
	}

	public String getAnsiString( int index, int numBytes )
	{
		String asciiStr = null;
		try
		{
			asciiStr = new String( mBuffer.array(), index, numBytes, "ASCII" );
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException( "UnsupportedEncodingException for ASCII in ReceivingBuffer.getAnsiString()", e );
		}
		
		return asciiStr;
	}

	public void getByteArray( int index, byte[] buffer, int start, int end )
	{
		mBuffer.position( index );
		// ByteBuffer.get treats its third argument as a count, so end bytes are copied into buffer
		// from index start, and mBuffer's position moves past them.
		mBuffer.get( buffer, start, end );
	}


	/**
	 * Doubles the capacity until currIndex + newBytes fits: capacity 16384, currIndex 16000 and
	 * newBytes 1000 give 32768. Only the first currIndex bytes are copied, and the put leaves the
	 * new buffer's position at currIndex, so appending resumes where it stopped.
	 */
	public synchronized void adjustCapacity( int currIndex, int newBytes )
	{
		if( mBuffer.capacity() - currIndex - newBytes < 0 )
		{
			int newCapacity = mBuffer.capacity();
			while( newCapacity - currIndex - newBytes < 0 )
			{
				newCapacity *= 2;
			}

			ByteBuffer newBuffer = ByteBuffer.allocate( calculatedGranularCapacity( newCapacity, GRANULARITY ) );
			newBuffer.put( mBuffer.array(), 0, currIndex );
			mBuffer = newBuffer;
		}
	}	
}
