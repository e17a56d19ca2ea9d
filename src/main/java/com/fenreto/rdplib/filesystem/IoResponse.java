/*
 * Writes a single 32-bit zero after advancing four bytes and returns offset + 4; subclasses
 * override apply.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class IoResponse {
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i  = offset;

        i += 4;
        sendingBuffer.set32LsbFirst(i, 0);

        return i;
    }
}
