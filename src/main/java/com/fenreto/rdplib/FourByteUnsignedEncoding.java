package com.fenreto.rdplib;

/**
 * This type is used to contain a 32-bit unsigned integer
 */
public class FourByteUnsignedEncoding {

  int mValue = 0;
  
  /**
   * The top two bits of the first byte give the number of additional bytes;
   * the remaining bits and the additional bytes hold the value, most
   * significant byte first.
   */
  int parse(ReceivingBuffer buffer, int offset)
  {
    int new_offset = offset;

    mValue = buffer.get8(new_offset);
    new_offset++;
    
    int additional_length = (mValue & 0xc0)>>6;
    
    if(additional_length>0) {
    
      mValue = mValue & 0x3f;
      
      for(int i = 0; i < additional_length; i++) {
        mValue = (mValue<<8) + buffer.get8(new_offset);
        new_offset++;
      }
    }
    
    return new_offset;
  }
}
