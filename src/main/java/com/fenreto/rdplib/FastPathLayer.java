package com.fenreto.rdplib;

import com.fenreto.rdplib.security.SecurityLayer;

import java.io.IOException;

/**
 * Provides a mechanism for outputting bitmap, pointer, and palette information
 * from a server to the client.
 */
public class FastPathLayer {


  SecurityLayer _securityLayer = null;
  RdpLayer mRdpLayer = null;
  
  final NativeCompressionEngine mCompressionEngine;

  /**
   * Construct a rdplib.FastPathLayer object.
   * 
   * @param securityLayer
   *                a rdplib.SecurityLayer object
   * @param compressionEngine
   *                engine used to decompress compressed updates
   */
  FastPathLayer(SecurityLayer securityLayer, final NativeCompressionEngine compressionEngine)
  {
    _securityLayer = securityLayer;
    mCompressionEngine = compressionEngine;
  }

  /**
   * Called when fast path output is received. Decrypts the data if needed,
   * then parses each fast path update and passes it on to the RdpLayer.
   * 
   * @param buffer
   *                input data received from the TransportLayer
   * @param offset
   *                offset of the data in the buffer
   * @param length
   *                length of the input data
   * @param secureChecksum
   *                if true secure checksum algorithm is used
   * @param encrypted
   *                if true the data is encrypted
   */

  public void Received(ReceivingBuffer buffer, int offset, int length, boolean secureChecksum, boolean encrypted) throws RdplibException, IOException
  {
    int new_offset = offset;
    
    if(isEncryptionLevelFips())
    {
      throw new RdplibException("FIPS level encryption is not currently supported.");
    }
    else // non-FIPS
    {
      if(encrypted)
      {
        new_offset+=8;
        _securityLayer.decrypt(buffer.getArray(), new_offset, length-(new_offset-offset));
      }
      
      do {
        FastPathUpdate fastPathUpdate = new FastPathUpdate();
        
        new_offset = fastPathUpdate.Extract(buffer, new_offset);
  
        ReceivingBuffer uncompressedBuffer = buffer;
        int[] uncompressedOffset = new int[] { new_offset };
  
        if((fastPathUpdate.compressionFlags & 0x80) != 0){
          mCompressionEngine.flush();
        }
        
        if ((fastPathUpdate.compressionFlags & 0x20) != 0)
        {
          boolean atFront = (fastPathUpdate.compressionFlags & 0x40) != 0;
          
          byte[] rawUncompressedBuffer = mCompressionEngine.decompress(buffer.getArray(), new_offset, fastPathUpdate.size, fastPathUpdate.compressionFlags & 0xf, atFront, uncompressedOffset, null);
          uncompressedBuffer = ReceivingBuffer.allocate(rawUncompressedBuffer);
        }
        
        switch(fastPathUpdate.updateCode) {
          case FastPathUpdate.FASTPATH_UPDATETYPE_ORDERS:{
            int numberOrders = uncompressedBuffer.get16LsbFirst(uncompressedOffset[0]);
            uncompressedOffset[0]+=2;
            for(int i = 0; i<numberOrders;i++) {
              uncompressedOffset[0] = mRdpLayer.parseOrder(uncompressedBuffer, uncompressedOffset[0]);
            }
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_BITMAP:{
            int updateType = uncompressedBuffer.get16LsbFirst(uncompressedOffset[0]);
            uncompressedOffset[0]+=2;
            if(1 != updateType) {
              throw new RdplibException("Incorrect update type in fast path bitmap update.");
            }
            mRdpLayer.parseBitmapUpdate(uncompressedBuffer, uncompressedOffset[0]);
            break;  
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_PALETTE:
          {
            int updateType = uncompressedBuffer.get16LsbFirst(uncompressedOffset[0]);
            uncompressedOffset[0]+=2;
            if(2 != updateType) {
              throw new RdplibException("Incorrect update type in fast path palette update.");
            }
            mRdpLayer.parsePaletteUpdate(uncompressedBuffer, uncompressedOffset[0]);
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_SYNCHRONIZE:
          {
            // skip, it has no data
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_PTR_NULL:
          {
            mRdpLayer.parseNullPointerUpdate();
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_PTR_DEFAULT:
          {
            // skip, it has no data
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_PTR_POSITION:
          {
            mRdpLayer.parsePointerPositionUpdate(uncompressedBuffer, uncompressedOffset[0]);
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_COLOR:
          {
            mRdpLayer.parseColorPointerUpdate(uncompressedBuffer, uncompressedOffset[0]);
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_CACHED:
          {
            mRdpLayer.parseCachedPointerUpdate(uncompressedBuffer, uncompressedOffset[0]);
            break;
          }
          case FastPathUpdate.FASTPATH_UPDATETYPE_POINTER:
          {
            mRdpLayer.parseNewPointerUpdate(uncompressedBuffer, uncompressedOffset[0]);
            break;
          }
          default:
          {
            throw new RdplibException("Unrecognized Fast Path Update code: "+fastPathUpdate.updateCode);
          }
        }
        
        new_offset+=fastPathUpdate.size;
        
      } while(offset+length>new_offset);
    } 
  }
    
  /**
   * Determine whether the encryption level is FIPS.
   * 
   * @return boolean true if encryption level is FIPS
   */
  boolean isEncryptionLevelFips()
  {
    // 4 is the FIPS encryption level
    return (4 == _securityLayer.getEncryptionLevel());
  }

  void setRdpLayer(RdpLayer rdpLayer) {
    mRdpLayer = rdpLayer;
  }
}
