/*
 * Scancode keyboard input event that writes its scan code and keyboard flags into an outgoing
 * buffer, then delegates to an InputEventHeader with message type 4.
 */
package com.fenreto.rdplib;

public class KeyboardInputEvent extends InputEvent {

    public static final int KBDFLAGS_EXTENDED_E0 = 0x0100;
    public static final int KBDFLAGS_EXTENDED_E1 = 0x0200;
    public static final int	KBDFLAGS_DOWN = 0x4000;
    public static final int	KBDFLAGS_RELEASE = 0x8000;
    
    int	_scanCode = 0;
    int	_keyboardFlags = 0;
      
    public KeyboardInputEvent(int scanCode, int keyboardFlags) {
      _scanCode = scanCode;
      _keyboardFlags = keyboardFlags;
    }

    @Override
    public int apply(SendingBuffer buffer, int offset) throws RdplibException
    {
      int new_offset = offset;
      // The four bytes after offset are not written here; the scan code and flags go at offset+4
      // and offset+6 as 16-bit little-endian values. The header receives offset+6, and its return
      // value becomes this method's result.
      new_offset += 2 + 2;
      
      buffer.set16LsbFirst(new_offset, _scanCode);
      new_offset += 2;
     
      buffer.set16LsbFirst(new_offset, _keyboardFlags);
     
      InputEventHeader inputEventHeader = new InputEventHeader();
      // scancode input event
      inputEventHeader.messageType = 4;
      
      return inputEventHeader.Apply(buffer, new_offset);
    }




}
