/*
 * Reads a lock-control request: an operation code, a flag, a lock count, padding, and then that
 * many RdpLockInfo entries parsed back to back into mLocks.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

import java.util.ArrayList;
import java.util.List;

public class LockControlRequest {

    public static final int RDP_LOWIO_OP_SHAREDLOCK         = 2;
    public static final int RDP_LOWIO_OP_EXCLUSIVELOCK      = 3;
    public static final int RDP_LOWIO_OP_UNLOCK             = 4;
    public static final int RDP_LOWIO_OP_UNLOCK_MULTIPLE    = 5;

    int mOperation;
    boolean mFbit;

    RdpLockInfo[] mLocks;

    public int parse(ReceivingBuffer receivingBuffer, int offset) {
        int i = offset;

        mOperation = receivingBuffer.get32LsbFirst(i);
        i += 4;

        // Only bit 0 of this 32-bit word sets mFbit; the other bits are ignored.
        mFbit = ( (receivingBuffer.get32LsbFirst(i) & 0x00000001) != 0);
        i += 4;

        int numLocks = receivingBuffer.get32LsbFirst(i);

        i += 4;

        // Skips 20 padding bytes, so lock entries begin at offset + 32.
        i += 20;

        List<RdpLockInfo> locks = new ArrayList<RdpLockInfo>();
        // A count of zero or less runs no iterations and leaves mLocks empty; each entry's parse
        // returns the offset where the next entry starts.
        for (int lockIdx = 0; lockIdx < numLocks; lockIdx++) {
            RdpLockInfo lock = new RdpLockInfo();
            i = lock.parse(receivingBuffer, i);
            locks.add(lock);
        }
        mLocks = locks.toArray(new RdpLockInfo[locks.size()]);

        return i;
    }
}
