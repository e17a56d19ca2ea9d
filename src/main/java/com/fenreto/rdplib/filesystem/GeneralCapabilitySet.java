/*
 * Reads and writes the general capability set. mVersion decides the body size: version 1 has 32
 * bytes, and version 2 adds a trailing 4-byte special-device field, so parse reads that field only
 * if mVersion was set to version 2 beforehand. apply writes the body fields in the reverse of
 * parse's order, advancing before each write and only stepping over the OS type, OS version,
 * IoCode2 and ExtraFlags2 slots. It then has a CapabilityHeader written from the resulting offset.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class GeneralCapabilitySet extends CapabilitySet {

    public static final int GENERAL_CAPABILITY_VERSION_01       =0x00000001;
    public static final int GENERAL_CAPABILITY_VERSION_02       =0x00000002;

    public static final int RDPDR_USER_LOGGEDON_PDU             = 0x0004;
    public static final int RDPDR_DEVICE_REMOVE_PDUS            = 0x0001;
    public static final int RDPDR_CLIENT_DISPLAY_NAME_PDU       = 0x0002;

    public static final int ENABLE_ASYNCIO                      = 0x00000001;
    /**
     * 0x3FFF is the OR of RDPDR_IRP_MJ_CREATE through RDPDR_IRP_MJ_LOCK_CONTROL (0x0001 to
     * 0x2000), leaving out the two security bits.
     */
    public static final int ALWYAS_SET_IO_CODES                 = 0x00003FFF;

    public static final int RDPDR_IRP_MJ_CREATE                 = 0x00000001;
    public static final int RDPDR_IRP_MJ_CLEANUP                = 0x00000002;
    public static final int RDPDR_IRP_MJ_CLOSE                  = 0x00000004;
    public static final int RDPDR_IRP_MJ_READ                   = 0x00000008;
    public static final int RDPDR_IRP_MJ_WRITE                  = 0x00000010;
    public static final int RDPDR_IRP_MJ_FLUSH_BUFFERS          = 0x00000020;
    public static final int RDPDR_IRP_MJ_SHUTDOWN               = 0x00000040;
    public static final int RDPDR_IRP_MJ_DEVICE_CONTROL         = 0x00000080;
    public static final int RDPDR_IRP_MJ_QUERY_VOLUME_INFORMATION= 0x00000100;
    public static final int RDPDR_IRP_MJ_SET_VOLUME_INFORMATION = 0x00000200;
    public static final int RDPDR_IRP_MJ_QUERY_INFORMATION      = 0x00000400;
    public static final int RDPDR_IRP_MJ_SET_INFORMATION        = 0x00000800;
    public static final int RDPDR_IRP_MJ_DIRECTORY_CONTROL      = 0x00001000;
    public static final int RDPDR_IRP_MJ_LOCK_CONTROL           = 0x00002000;
    public static final int RDPDR_IRP_MJ_QUERY_SECURITY         = 0x00004000;
    public static final int RDPDR_IRP_MJ_SET_SECURITY           = 0x00008000;

    public int mSpecialTypeDeviceCap;
    public int mExtraFlags1;
    public int mIoCode1;
    public int mProtocolMinorVersion;
    public int mProtocolMajorVersion;
    public int mVersion;
    public int mExtendedPDU;

    /**
     * Defaults to version 1, so unless mVersion is changed, parse and apply handle the 32-byte
     * body without the special-device field.
     */
    public GeneralCapabilitySet() {
        mVersion = GENERAL_CAPABILITY_VERSION_01;
    }


    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int parse(ReceivingBuffer receivingBuffer, int offset) {
        int i = offset;

        i += 4; // OsType
        i += 4; // OsVersion

        mProtocolMajorVersion = receivingBuffer.get16LsbFirst(i);

        i += 2;
        mProtocolMinorVersion = receivingBuffer.get16LsbFirst(i);

        i += 2;
        mIoCode1 = receivingBuffer.get32LsbFirst(i);

        i += 4;
        i += 4; // IoCode2

        mExtendedPDU = receivingBuffer.get32LsbFirst(i);

        i += 4;
        mExtraFlags1 = receivingBuffer.get32LsbFirst(i);

        i += 4;
        i += 4; // ExtraFlags2

        // Only version 2 carries SpecialTypeDeviceCap; with version 1 parse returns offset + 32,
        // and with version 2 it returns offset + 36.
        if(mVersion == GENERAL_CAPABILITY_VERSION_02) {
            mSpecialTypeDeviceCap = receivingBuffer.get32LsbFirst(i);
            i += 4;
        }

        return i;
    }

    @Override
    public int apply(SendingBuffer sendingBuffer, int offset) {
        int i = offset;

        if(mVersion == GENERAL_CAPABILITY_VERSION_02) {
            i += 4;
            sendingBuffer.set32LsbFirst(i, mSpecialTypeDeviceCap);
        }

        // Skipped slots are only stepped over; this method sets no bytes for them.
        i += 4; // ExtraFlags2

        i += 4;
        sendingBuffer.set32LsbFirst(i, mExtraFlags1);

        i += 4;
        sendingBuffer.set32LsbFirst(i, mExtendedPDU);

        // The first step passes the IoCode2 slot, and the second reaches IoCode1.
        i += 4;
        i += 4;
        sendingBuffer.set32LsbFirst(i, mIoCode1);

        i += 2; // ProtocolMinorVersion

        sendingBuffer.set16LsbFirst(i, mProtocolMinorVersion);

        i += 2; // ProtocolMajorVersion

        sendingBuffer.set16LsbFirst(i, mProtocolMajorVersion);

        i += 4; // OsVersion
        i += 4; // OsType

        CapabilityHeader capabilityHeader = new CapabilityHeader();

        capabilityHeader.mCapabilityType = getType();
        capabilityHeader.mVersion = mVersion;
        // Body width plus the 8-byte header: 32 + 8 = 40 for version 1, and 36 + 8 = 44 for
        // version 2.
        capabilityHeader.mCapabilityLength = i - offset + 8;

        // Returns the offset the header's apply yields after it is placed past the body.
        return capabilityHeader.apply(sendingBuffer, i);
    }

    /**
     * Dispatches to the channel's process overload for GeneralCapabilitySet.
     */
    @Override
    public void beProcessed(FileSystemVirtualChannel fileSystemVirtualChannel) throws RdplibException {
        fileSystemVirtualChannel.process(this);
    }
}
