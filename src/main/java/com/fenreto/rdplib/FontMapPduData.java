package com.fenreto.rdplib;

public class FontMapPduData {

  public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException  {
    int new_offset = offset;
    
    // The contents are not used; the four 16-bit fields are skipped.
    // numberEntries
    new_offset+=2;
    // totalNumEntries
    new_offset+=2;
    // mapFlags
    new_offset+=2;
    // entrySize
    new_offset+=2;
    
    return new_offset;
  }

}
