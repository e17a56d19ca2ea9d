/*
 * Reads a change-notification request: a one-byte watch-tree flag and a 32-bit completion filter.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

public class NotifyChangeDirectoryRequest {

    boolean mWatchTree;
    int mCompletionFilter;

    public int parse(ReceivingBuffer receivingBuffer, int offset) {
        int i = offset;

        mWatchTree = (receivingBuffer.get8(i) != 0);
        i += 1;

        mCompletionFilter = receivingBuffer.get32LsbFirst(i);

        // Consumes 32 bytes in all: 1 + 4 for the fields read, and 27 skipped.
        i += 4 + 27;

        return i;
    }
}
