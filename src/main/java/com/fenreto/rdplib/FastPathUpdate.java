package com.fenreto.rdplib;

public class FastPathUpdate {

  public final static int FASTPATH_UPDATETYPE_ORDERS = 0x00; // Drawing Orders
  public final static int FASTPATH_UPDATETYPE_BITMAP = 0x01; // Bitmap Update
  public final static int FASTPATH_UPDATETYPE_PALETTE = 0x02; // Palette Update
  public final static int FASTPATH_UPDATETYPE_SYNCHRONIZE = 0x03; // Synchronize Update
  public final static int FASTPATH_UPDATETYPE_PTR_NULL = 0x05;
  public final static int FASTPATH_UPDATETYPE_PTR_DEFAULT = 0x06;
  public final static int FASTPATH_UPDATETYPE_PTR_POSITION = 0x08; // Pointer Position Update
  public final static int FASTPATH_UPDATETYPE_COLOR = 0x09; // Color Pointer Update
  public final static int FASTPATH_UPDATETYPE_CACHED = 0x0A; // Cached Pointer Update
  public final static int FASTPATH_UPDATETYPE_POINTER = 0x0B; // New pointer update

  public final static int FASTPATH_OUTPUT_COMPRESSION_USED = 0x2;
  
  int updateCode = 0;
  int compressionFlags = 0; // Optional 1-byte field. The compression flags used to compress the update field.
  int size = 0; // this 16-bit field is the data length in bytes
  
  public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException
  {
    int new_offset = offset;
    
    int updateHeader = buffer.get8(new_offset);
    new_offset++;
    
    updateCode = updateHeader & 0x0f;
    
    boolean compressed = ((updateHeader>>6)==0x02)? true:false;
    
    if (compressed)
    {
      compressionFlags = buffer.get8(new_offset);
      new_offset++;
    }
    
    size = buffer.get16LsbFirst(new_offset);
    new_offset += 2;
    
    return new_offset;
  }
  
}
