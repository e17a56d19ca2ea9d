/*
 * Builds outgoing messages from the back of a byte buffer toward the front, so headers can be
 * prepended after the payload. Every index is a distance from the buffer's end, and a write at
 * index i starts at capacity - i. Callers first advance their offset by the field's size, so each
 * field ends where the previous one began. Each setter calls adjustCapacity first, and the
 * multi-byte setters reset the shared byte order every time.
 */
package com.fenreto.rdplib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendingBuffer
{
	public volatile ByteBuffer mBuffer = null;
	
	static final int GRANULARITY = 128;
	
	private SendingBuffer( int capacity, int granularity )
	{
		mBuffer = ByteBuffer.allocate( calculatedGranularCapacity( capacity, granularity ) );
	}
	
	public static SendingBuffer allocate( int capacity )
	{
		return new SendingBuffer( capacity, GRANULARITY );
	}
	
	public static SendingBuffer allocatedDefault()
	{
		return new SendingBuffer( GRANULARITY, GRANULARITY );
	}
	
	private static int calculatedGranularCapacity( int capacity, int granularity )
	{
		// Rounds up to a multiple of granularity, so allocate(200) gives a 256-byte buffer and
		// allocatedDefault gives 128 bytes.
		return ( ( capacity + granularity - 1 ) / granularity ) * granularity;		
	}
	
	SendingBuffer( byte[] buffer )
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

	public void set8( int index, int value )
	{
		adjustCapacity( index );
		// With capacity 128, set8(1, v) writes byte 127, the last one; index must be at least the
		// size of the field written.
		mBuffer.put( mBuffer.capacity() - index, ( byte )value );
	}

	public void set16MsbFirst( int index, int value )
	{
		adjustCapacity( index );
		mBuffer.order( ByteOrder.BIG_ENDIAN );
		mBuffer.putShort( mBuffer.capacity() - index, ( short )value );
	}

	public void set16LsbFirst( int index, int value )
	{
		adjustCapacity( index );
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		mBuffer.putShort( mBuffer.capacity() - index, ( short )value );
	}

	public void set32MsbFirst( int index, int value )
	{
		adjustCapacity( index );
		mBuffer.order( ByteOrder.BIG_ENDIAN );
		mBuffer.putInt( mBuffer.capacity() - index, value );
	}
	
	public void set32LsbFirst( int index, int value )
	{
		adjustCapacity( index );
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		mBuffer.putInt( mBuffer.capacity() - index, value );
	}
	
	public void set64LsbFirst( int index, long value )
	{
		adjustCapacity( index );
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		mBuffer.putLong( mBuffer.capacity() - index, value );
	}
	
	public void setAsciiString( int index, String value )
	{
		adjustCapacity( index );
		mBuffer.position( mBuffer.capacity() - index );

		byte[] array = value.getBytes();
		mBuffer.put( array, 0, array.length );		
	}
	
	public void setUnicodeString( int index, String value )
	{
		adjustCapacity( index );
		mBuffer.order( ByteOrder.LITTLE_ENDIAN );
		mBuffer.position( mBuffer.capacity() - index );
		
		char[] chars = value.toCharArray();
		for ( int i = 0; i < chars.length; ++i )
		{
			mBuffer.putShort( ( short )chars[ i ] );
		}
		// Each char becomes a 16-bit little-endian unit followed by a zero terminator, so "ab"
		// takes 6 bytes and index must be at least 2 * (length + 1).
		mBuffer.putShort( ( short )0 );
	}

	public void setUnicodeStringTruncated( int index, String value, int maxLength )
	{
		String valueTrunc = value;
		if( valueTrunc.length() > maxLength )
		{
			valueTrunc = valueTrunc.substring( 0, maxLength );
		}
		setUnicodeString( index, valueTrunc );
	}
	
	public void setByteArray( int index, byte[] value )
	{
		adjustCapacity( index );
		mBuffer.position( mBuffer.capacity() - index );
		mBuffer.put( value );		
	}

	public void setByteArray( int endingIndexPlus1, byte[] value, int startOffset, int lengthToCopy )
	{
		adjustCapacity( endingIndexPlus1 );
		mBuffer.position( mBuffer.capacity() - endingIndexPlus1 );
		mBuffer.put( value, startOffset, lengthToCopy );		
	}
	
	private synchronized void adjustCapacity( int index )
	{
		// Grows only when index exceeds capacity. With capacity 128 and index 300, the size
		// doubles to 512 and the old 128 bytes are copied to positions 384 to 511, so every
		// end-relative index still points at the same byte.
		if( mBuffer.capacity() < index )
		{
			int newCapacity = mBuffer.capacity();
			while( newCapacity < index )
			{
				newCapacity *= 2;
			}

			ByteBuffer newBuffer = ByteBuffer.allocate( calculatedGranularCapacity( newCapacity, GRANULARITY ) );
			newBuffer.position( newBuffer.capacity() - mBuffer.capacity() );
			newBuffer.put( mBuffer.array(), 0, mBuffer.capacity() );
			mBuffer = newBuffer;
		}
	}	
}
