/*
 * Handles the printer capability set, which has no body. parse consumes nothing, and apply writes
 * only a CapabilityHeader with type 2, version 1 and length 8, because i - offset is 0.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class PrinterCapabilitySet extends CapabilitySet {
    public static final int VERSION = 0x00000001;

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int parse(ReceivingBuffer receivingBuffer, int offset) {
        int i = offset;
        return i;
    }

    @Override
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i = offset;

        CapabilityHeader capabilityHeader = new CapabilityHeader();
        capabilityHeader.mCapabilityType = getType();
        capabilityHeader.mVersion = VERSION;
        capabilityHeader.mCapabilityLength = i - offset + 8;

        return capabilityHeader.apply(sendingBuffer, i);
    }

    /**
     * Dispatches to the channel's process overload for PrinterCapabilitySet.
     */
    @Override
    public void beProcessed(FileSystemVirtualChannel fileSystemVirtualChannel) {
        fileSystemVirtualChannel.process(this);
    }
}
