/*
 * Expands bulk-compressed data into a 64 KB history buffer that persists between calls, so a later
 * packet can copy bytes produced by earlier ones. decompress picks the 8K or 64K decoder pair by
 * compressionType. It then repeatedly reads a literal-or-copy token and, for copies, a match
 * length, appending to the buffer until the bitstream throws FlIOException. flush zeroes the
 * history, while a packetAtFront call only rewinds the write position.
 */
package com.fenreto.rdplib;

import flavor.Bitstream;
import flavor.FlIOException;

import java.io.IOException;
import java.util.Arrays;

public class JavaCompressionEngine {

	// this buffer holds uncompressed data for reference decompression
	private int mHistoryOffset = 0;
	private final byte[] mHistoryBuffer = new byte[65536];
  
	public int getSupportedCompressionLevel()
  {
  	// The highest compressionType that decompress accepts, which takes 0 or 1.
  	return 1;
  }
  
	public void flush()
  {
  	mHistoryOffset = 0;
  	
  	//Clear history
  	Arrays.fill(mHistoryBuffer, (byte)0);
  }
  
	/**
	 * Returns the whole history buffer; the new output is uncompressedLength[0] bytes starting at
	 * uncompressedOffset[0]. uncompressedLength may be null, but uncompressedOffset must not be.
	 */
	@SuppressWarnings("fallthrough")
	public byte[] decompress( byte[] buffer, int offset, int compressedLength, int compressionType, boolean packetAtFront, int[] uncompressedOffset, int[] uncompressedLength)
  throws RdplibException, IOException
  {
    int historyBufferLength;
  	LiteralOrCopyOffset literalOrCopyOffset;
  	LengthOfMatch lengthOfMatch;
  	

  	switch (compressionType) { 
  		case 0: // 8K history
  	  	historyBufferLength = 8192;
  	  	literalOrCopyOffset = new LiteralOrCopyOffset8();
  	  	lengthOfMatch = new LengthOfMatch8();
  	  	
  	  	break;
  	  	
  		case 1: // 64K history
  	  	historyBufferLength = 65536;
  	  	literalOrCopyOffset = new LiteralOrCopyOffset64();
  	  	lengthOfMatch = new LengthOfMatch64();

  	  	break;
  		default:
  			throw new RdplibException("Usupported compression level");  
  	}      
    
    if (packetAtFront)
    {
      //Reset history offset
      mHistoryOffset = 0;
    }
    
    uncompressedOffset[0] = mHistoryOffset;
    
    Bitstream bitstream = new Bitstream( buffer, offset, compressedLength);
    
    try
    {
      // runs until the bitstream is exhausted
      while(true)
      {
      	literalOrCopyOffset.get(bitstream);
      	
        if ( 1 == literalOrCopyOffset.isLiteral )
        {
          if ( mHistoryOffset >= mHistoryBuffer.length )
            throw new RdplibException("Decompressed data exceeds history buffer");
          mHistoryBuffer[ mHistoryOffset++ ] = (byte) literalOrCopyOffset.value;
          continue;
        }
        else
        {
          lengthOfMatch.get( bitstream );
          //compute offset of copy
          int copyOffset = ( mHistoryOffset - literalOrCopyOffset.value ) & ( historyBufferLength - 1 );
          if ( lengthOfMatch.value < 0 ||
            lengthOfMatch.value > mHistoryBuffer.length - mHistoryOffset ||
            lengthOfMatch.value > mHistoryBuffer.length - copyOffset )
            throw new RdplibException("Decompressed data exceeds history buffer");
          // System.arraycopy copies overlapping ranges as if through a temporary buffer, so it
          // would not repeat bytes written during this same copy; those cases go byte by byte, so
          // distance 1 with length 4 repeats the last byte four times.
          if( ( copyOffset < ( mHistoryOffset - lengthOfMatch.value ) ) ||
            ( copyOffset > ( mHistoryOffset ) ) )
          	System.arraycopy(mHistoryBuffer, copyOffset, mHistoryBuffer, mHistoryOffset, lengthOfMatch.value);
          else
          {
            // overlapping ranges must be copied byte by byte
            for ( int i = 0; i < lengthOfMatch.value; ++i )
              mHistoryBuffer[ mHistoryOffset + i ] = mHistoryBuffer[ copyOffset + i ];
          }
          mHistoryOffset += lengthOfMatch.value;
        }
      }
    	
    }
    catch(FlIOException ignore) {
    	// Running out of bits is the normal way the loop ends, and only on that path is the
    	// produced length reported.
    	if (uncompressedLength != null)  
    		uncompressedLength[0] = mHistoryOffset - uncompressedOffset[0];  
    }
    	
    return mHistoryBuffer;
  }
	


}
