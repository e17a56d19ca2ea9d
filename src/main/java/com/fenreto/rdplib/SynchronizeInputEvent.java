/*
 * Encodes a synchronize input event that carries lock-key toggle flags. apply advances the offset
 * by each field's width and then writes the field at the new offset. It writes the flags, then a
 * zero pad, then an input event header with message type 0. It returns the offset the header
 * returns.
 */
package com.fenreto.rdplib;

public class SynchronizeInputEvent extends InputEvent {
    public static final int TS_SYNC_SCROLL_LOCK = 0x00000001;
    public static final int TS_SYNC_NUM_LOCK = 0x00000002;
    public static final int TS_SYNC_CAPS_LOCK = 0x00000004;
    public static final int TS_SYNC_KANA_LOCK = 0x00000008;

    /**
     * Combination of the TS_SYNC_* bits above, for example 0x2 | 0x4 = 0x6 for Num Lock plus Caps
     * Lock.
     */
    int _toggleFlags = 0;

    SynchronizeInputEvent(int toggleFlags) {
        _toggleFlags = toggleFlags;
    }

    @Override
    public int apply(SendingBuffer buffer, int offset) throws RdplibException {
        int new_offset = offset;
        //Apply Synchronize Event
        //SynchronizeToggleFlags
        new_offset += 4;
        buffer.set32LsbFirst(new_offset, _toggleFlags);
        //pad2Octets
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, 0);
        //Input Event header, message type 0 (synchronize)
        InputEventHeader inputEventHeader = new InputEventHeader();
        inputEventHeader.messageType = 0;
        new_offset = inputEventHeader.Apply(buffer, new_offset);
        return new_offset;
    }
}
