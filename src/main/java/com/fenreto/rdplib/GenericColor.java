/*
 * Reads three consecutive bytes: red or a palette index, then green and blue. It returns offset+3.
 */
package com.fenreto.rdplib;

class GenericColor {

  int _redOrPaletteIndex = 0; // 8 bit is red or palette
  int _green = 0; // 8 bit
  int _blue = 0; //8 bit
  
  
  public int Extract (ReceivingBuffer buffer, int offset)
  {
    int new_offset = offset;
    
    _redOrPaletteIndex = buffer.get8(new_offset);
    new_offset++;
    _green = buffer.get8(new_offset);
    new_offset++;
    _blue = buffer.get8(new_offset);
    new_offset++;

    return new_offset;
  }
  
}
