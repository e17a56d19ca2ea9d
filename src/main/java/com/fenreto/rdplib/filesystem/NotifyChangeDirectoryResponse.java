/*
 * Writes a change-notification reply: the optional data from mData, then its 4-byte length.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

public class NotifyChangeDirectoryResponse extends IoResponse {

    Data mData;

    public interface Data {
        int apply(SendingBuffer sendingBuffer, int offset);
    }

    @Override
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i  = offset;

        int length = 0;
        // When mData is null the length is 0 and apply returns offset + 4; data 20 bytes wide
        // gives a length of 20 and a return of offset + 24.
        if(mData != null) {
            int dataLengthOffset = i;
            i = mData.apply(sendingBuffer, i);
            length = i - dataLengthOffset;
        }

        i += 4;
        sendingBuffer.set32LsbFirst(i, length);

        return i;
    }

}
