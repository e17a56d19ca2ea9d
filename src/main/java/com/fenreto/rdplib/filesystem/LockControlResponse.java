package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class LockControlResponse extends IoResponse {
    @Override
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i  = offset;

        // Only reserves the space; nothing is written
        i += 5;

        return i;
    }
}
