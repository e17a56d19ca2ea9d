/*
 * Base class for a static virtual channel; subclasses supply its name, its options and the
 * handling of each complete message. Incoming data passes from processPdu, which parses the
 * channel header and decompresses when flagged, to processChunk, which reassembles split messages
 * in mFullMessageBuffer before calling processFullMessage. That buffer persists across calls, so
 * chunks must arrive in order. Outgoing data passes from send to sendChunk to the RdpLayer, in
 * pieces of at most mChunkLength bytes.
 */
package com.fenreto.rdplib;

import java.io.IOException;

public abstract class StaticVirtualChannel
{
	public static final int DEFAULT_CHUNK_LENGTH = 1600;

	public static final int CHANNEL_OPTION_INITIALIZED = 0x80000000;
	public static final int CHANNEL_OPTION_ENCRYPT_RDP = 0x40000000;
	public static final int CHANNEL_OPTION_ENCRYPT_SC = 0x20000000;
	public static final int CHANNEL_OPTION_ENCRYPT_CS = 0x10000000;
	public static final int CHANNEL_OPTION_PRI_HIGH = 0x08000000;
	public static final int CHANNEL_OPTION_PRI_MED = 0x04000000;
	public static final int CHANNEL_OPTION_PRI_LOW = 0x02000000;
	public static final int CHANNEL_OPTION_COMPRESS_RDP = 0x00800000;
	public static final int CHANNEL_OPTION_COMPRESS = 0x00400000;
	public static final int CHANNEL_OPTION_SHOW_PROTOCOL = 0x00200000;
	public static final int CHANNEL_OPTION_REMOTE_CONTROL_PERSISTENT = 0x00100000;

	private ReceivingBuffer mFullMessageBuffer;
	private int mChunkLength = DEFAULT_CHUNK_LENGTH;
	private final RdpLayer mRdpLayer;
	private final NativeCompressionEngine mCompressionEngine;
	public int mChannelId;

	protected StaticVirtualChannel( RdpLayer rdpLayer, NativeCompressionEngine compressionEngine )
	{
		mRdpLayer = rdpLayer;
		mCompressionEngine = compressionEngine;
	}


	public abstract int getOptions();

	public abstract String getName();

	public void setChunkSize( int mVCChunkSize )
	{
		// send needs a positive value; a chunk size of zero would never advance its loop.
		mChunkLength = mVCChunkSize;
	}

	public void processPdu( ReceivingBuffer buffer, int offset, int length ) throws RdplibException, IOException, InterruptedException
	{
		int new_offset = offset;

		// Extract CHANNEL_PDU_HEADER
		//
		VirtualChannelPduHeader channelPDUHeader = new VirtualChannelPduHeader();
		new_offset = channelPDUHeader.parse( buffer, new_offset );

		int chunkLength = length - ( new_offset - offset );
		int mFlags = channelPDUHeader.mFlags;

		// Decompress PDU bytes if the chunk is flagged as compressed.
		//
		final int flags = channelPDUHeader.mFlags;
		ReceivingBuffer uncompressedBuffer = buffer;
		// One-element arrays let decompress report the output's offset and length; without
		// decompression they keep the original chunk's values, and uncompressedBuffer stays the
		// input buffer.
		int[] uncompressedOffset = { new_offset };
		int[] uncompressedLength = { chunkLength };
		if ( ( channelPDUHeader.mFlags & 0x00800000 ) != 0 )
		{
			// Flag 0x00800000 flushes the engine before any decompression of this chunk.
			mCompressionEngine.flush();
		}

		if ( ( channelPDUHeader.mFlags & 0x00200000 ) != 0 )
		{
			final boolean compressed = ( ( channelPDUHeader.mFlags & 0x00400000 ) != 0 );
			// Bits 16 to 19 give the type, so flags 0x00210003 yield 1.
			final int type  = ( channelPDUHeader.mFlags >> 16 ) & 0x0000000f;
			byte[] uncompressedBuffer2 = mCompressionEngine.decompress( buffer.getArray(), new_offset, chunkLength, type, compressed, uncompressedOffset, uncompressedLength );
			uncompressedBuffer = ReceivingBuffer.allocate( uncompressedBuffer2 );
		}

		// Dispatch the channel PDU
		//
		processChunk( ( ( channelPDUHeader.mFlags & 0x00000001 ) != 0 ),
				      ( ( channelPDUHeader.mFlags & 0x00000002 ) != 0 ),
				       channelPDUHeader.mTotalLength,
					   uncompressedBuffer,
					   uncompressedOffset[ 0 ],
					   uncompressedLength[ 0 ] );
	}

	protected void processChunk( boolean firstChunk, boolean lastChunk, int fullMessageLength, ReceivingBuffer buffer, int offset, int length ) throws RdplibException, IOException, InterruptedException
	{
		if ( firstChunk && lastChunk )
		{
			processFullMessage( buffer, offset, length );
		}
		else
		{
			if ( firstChunk )
			{
				// Prepare to assemble a chunk stream
				//
				if ( mFullMessageBuffer == null )
				{
					mFullMessageBuffer = ReceivingBuffer.allocateDefault();
				}
				else
				{
					// clear resets position to 0 and limit to capacity, so a new message
					// overwrites the old one; a first chunk must arrive before any later one so
					// that mFullMessageBuffer exists.
					mFullMessageBuffer.mBuffer.clear();
				}
			}

			// Assemble chunks as they arrive until the full message length is reached 
			//
			if ( length < 0 || fullMessageLength < 0
					|| length > fullMessageLength - mFullMessageBuffer.mBuffer.position() )
			{
				throw new RuntimeException();
			}
			mFullMessageBuffer.adjustCapacity( mFullMessageBuffer.mBuffer.position(), length );
			mFullMessageBuffer.mBuffer.put( buffer.getArray(), offset, length );

			if ( lastChunk )
			{
				// Now we have an entire set of buffers
				//
				mFullMessageBuffer.mBuffer.flip();
				if ( fullMessageLength != mFullMessageBuffer.mBuffer.limit() )
				{
					throw new RuntimeException();
				}
				processFullMessage( mFullMessageBuffer, 0, mFullMessageBuffer.mBuffer.limit() );
			}
		}
	}

	protected abstract void processFullMessage( ReceivingBuffer mFullMessageBuffer, int i, int limit ) throws RdplibException, IOException, InterruptedException;

	public void send( SendingBuffer originalBuffer, int offset, int length ) throws IOException, RdplibException, InterruptedException
	{
		// offset is the end-relative index of the message's first byte, so the message spans
		// offset down to offset - length; with length 0 the loop never runs.
		int originalBufferEnd = offset - length;
		int chunkLength;

		for ( int originalBufferOffset = offset;
			  originalBufferOffset > originalBufferEnd;
			  originalBufferOffset -= chunkLength )
		{
			chunkLength = originalBufferOffset - originalBufferEnd;

			// With length 4000 and mChunkLength 1600, the chunks are 1600, 1600 and 800 bytes, and
			// only the last is flagged last.
			boolean last = ( chunkLength <= mChunkLength );

			if ( !last )
			{
				chunkLength = mChunkLength;
			}

			boolean first = ( originalBufferOffset == offset );

			SendingBuffer chunkBuffer;
			int chunkBufferOffset;
			if ( first )
			{
				// The first chunk is sent from the original buffer in place, with the channel
				// header applied at its offset.
				chunkBuffer = originalBuffer;
				chunkBufferOffset = originalBufferOffset;
			}
			else
			{
				// Have to allocate a new buffer whose length is only chunk length.
				chunkBuffer = SendingBuffer.allocate( chunkLength );
				chunkBufferOffset = chunkLength;
				// Later chunks are copied into their own buffer so that their header does not
				// overwrite the preceding chunk's bytes; the copy starts at array position
				// capacity - originalBufferOffset.
				chunkBuffer.setByteArray( chunkBufferOffset, originalBuffer.getArray(), originalBuffer.getCapacity() - originalBufferOffset, chunkLength );		
			}

			sendChunk( chunkBuffer, chunkBufferOffset, chunkLength, length, first, last ); 
		}
	}

	public void sendChunk( SendingBuffer buffer, int offset, int chunkLength, int totalLength, boolean first, boolean last )
			throws IOException, RdplibException, InterruptedException
	{
		// A single-chunk message carries flags 0x3, and every chunk's header gives the whole
		// message length.
		int flags = first ? 0x00000001 : 0;
		flags |= last ? 0x00000002 : 0;		
		int newOffset = VirtualChannelPduHeader.apply( buffer, offset, totalLength, flags );

		// The length passed on covers the header bytes added by apply plus this chunk.
		mRdpLayer.send( mChannelId, buffer, newOffset, ( chunkLength + ( newOffset - offset ) ), 0 );
	}	
}
