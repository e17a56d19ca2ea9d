/*
 * Writes and reads the synchronize PDU body: a target user and a message type fixed to
 * SYNCMSGTYPE_SYNC. Apply advances 2 bytes and writes targetUser, then does the same for
 * messageType. Extract reads messageType first, so the two methods walk the fields in opposite
 * order.
 */
package com.fenreto.rdplib;

public class SynchronizePduData {
    public static final int SYNCMSGTYPE_SYNC = 1;

    int _targetUser = 0;

    public int Apply(SendingBuffer buffer, int offset) throws RdplibException {
        int new_offset = offset;
        //targetUser
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, _targetUser);
        //messageType
        new_offset += 2;
        buffer.set16LsbFirst(new_offset, SYNCMSGTYPE_SYNC);

        return new_offset;
    }

    public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
        int new_offset = offset;
        int messageType = buffer.get16LsbFirst(new_offset);
        new_offset += 2;

        // Any other message type aborts the parse before targetUser is read, so _targetUser keeps
        // its previous value.
        if (SYNCMSGTYPE_SYNC != messageType)
            throw new RdplibException("Unexpected T.128 PDU type, " +
                    "expected Synchronize PDU, received: " + messageType);

        _targetUser = buffer.get16LsbFirst(new_offset);
        new_offset += 2;

        return new_offset;
    }
}
