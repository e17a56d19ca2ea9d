/*
 * Holds the two 16-bit identifiers at the head of a device-redirection packet, along with the
 * known component id and packet id values. parse reads the component id and then the packet id,
 * moving forward. apply hands them to the buffer in the opposite order, growing the offset before
 * each write, and both methods return offset + 4.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class FileSystemHeader {
    public static final int RDPDR_CTYP_CORE    = 0x4472;
    public static final int RDPDR_CTYP_PRN     = 0x5052;
    
    /**
     * A packet id only has meaning together with a component id; FileSystemMessage.create matches
     * these values only under RDPDR_CTYP_CORE.
     */
    public static final int PAKID_CORE_SERVER_ANNOUNCE      = 0x496E;
    public static final int PAKID_CORE_CLIENTID_CONFIRM     = 0x4343;
    public static final int PAKID_CORE_CLIENT_NAME          = 0x434E;
    public static final int PAKID_CORE_DEVICELIST_ANNOUNCE  = 0x4441;
    public static final int PAKID_CORE_DEVICE_REPLY         = 0x6472;
    public static final int PAKID_CORE_DEVICE_IOREQUEST     = 0x4952;
    public static final int PAKID_CORE_DEVICE_IOCOMPLETION  = 0x4943;
    public static final int PAKID_CORE_SERVER_CAPABILITY    =0x5350;
    public static final int PAKID_CORE_CLIENT_CAPABILITY    =0x4350;
    public static final int PAKID_CORE_DEVICELIST_REMOVE    =0x444D;
    public static final int PAKID_PRN_CACHE_DATA            =0x5043;
    public static final int PAKID_CORE_USER_LOGGEDON        =0x554C;
    public static final int PAKID_PRN_USING_XPS             =0x5543;

    public int mComponentId;
    public int mPacketId;

    /**
     * The packet id is set at offset + 2 and the component id at offset + 4, the mirror of the
     * order parse reads them in.
     */
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i  = offset;
        i += 2;
        sendingBuffer.set16LsbFirst(i, mPacketId);

        i += 2;
        sendingBuffer.set16LsbFirst(i, mComponentId);

        return i;
    }

    public int parse(ReceivingBuffer receivingBuffer, int offset) {
        int i = offset;
        mComponentId = receivingBuffer.get16LsbFirst(i);

        i += 2;
        mPacketId = receivingBuffer.get16LsbFirst(i);

        i += 2;
        return i;
    }

}
