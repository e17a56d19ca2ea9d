/*
 * Encodes a Unicode keyboard event. It advances past a pad, writes the character code, then
 * applies an input event header with message type 5, and returns the offset the header returns.
 */
package com.fenreto.rdplib;

public class UnicodeKeyboardEvent extends InputEvent {
    int mUnicodeCode = 0;

    UnicodeKeyboardEvent(int unicodeCode) {
        mUnicodeCode = unicodeCode;
    }

    @Override
    public int apply(SendingBuffer buffer, int offset) throws RdplibException {
        int new_offset = offset;

        //Apply Unicode Keyboard Event
        //pad2Octets
        new_offset += 2 + 2;
        //KeyCode
        buffer.set16LsbFirst(new_offset, mUnicodeCode);
        // Advancing 2 more after the code brings the body to 6 bytes before the header is applied.
        new_offset += 2;

        //Input Event header, message type 5 (unicode)
        InputEventHeader inputEventHeader = new InputEventHeader();
        inputEventHeader.messageType = 5;
        new_offset = inputEventHeader.Apply(buffer, new_offset);

        return new_offset;
    }
}
