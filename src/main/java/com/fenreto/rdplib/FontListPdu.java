package com.fenreto.rdplib;

public class FontListPdu {

  int listFlags = 0;

  public int Apply(SendingBuffer buffer,int offset) throws RdplibException
  {
    int new_offset = offset;
    new_offset += 2;
    // PDU type
    buffer.set16LsbFirst(new_offset, 50);
    new_offset += 2;

    // listFlags
    buffer.set16LsbFirst(new_offset, listFlags);
    new_offset += 2;

    // numberEntries
    buffer.set16LsbFirst(new_offset, 0);
    new_offset += 2;

    // totalNumEntries
    buffer.set16LsbFirst(new_offset, 0);
    // we have no more fields so we do not need to increment.

    return new_offset;
  }

}
