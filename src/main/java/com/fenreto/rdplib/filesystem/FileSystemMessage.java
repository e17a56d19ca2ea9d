/*
 * Base for device-redirection messages. Each subclass reports its ids, reads and writes its own
 * body, and may act on itself through beProcessed. create turns a component id and packet id into
 * a fresh instance of the matching message type, which then needs parse to fill it.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public abstract class FileSystemMessage {
    public abstract int getComponentId();
    public abstract int getPacketId();
    public abstract int parse(ReceivingBuffer receivingBuffer, int offset) throws RdplibException;
    public abstract int apply(SendingBuffer sendingBuffer, int offset);

    /**
     * The default does nothing, so a subclass that must react to being received has to override
     * it.
     */
    public void beProcessed(FileSystemVirtualChannel rdpdr, ReceivingBuffer receivingBuffer, int offset) throws RdplibException, IOException, InterruptedException {

    }

    /**
     * Returns null for any component other than RDPDR_CTYP_CORE and for core packet ids not
     * listed, such as PAKID_CORE_CLIENT_NAME, so callers must check the result before use.
     */
    static public FileSystemMessage create(int componentId, int packetId) {
        switch(componentId) {
            case FileSystemHeader.RDPDR_CTYP_CORE:
                switch(packetId) {
                    case FileSystemHeader.PAKID_CORE_SERVER_CAPABILITY:
                        return new ServerCoreCapabilityRequest();
                    case FileSystemHeader.PAKID_CORE_CLIENTID_CONFIRM:
                        return new ClientIdConfirm();
                    case FileSystemHeader.PAKID_CORE_DEVICE_REPLY:
                        return new DeviceAnnounceResponse();
                    case FileSystemHeader.PAKID_CORE_DEVICE_IOREQUEST:
                        return new DeviceIoRequest();
                    case FileSystemHeader.PAKID_CORE_USER_LOGGEDON:
                        return new UserLoggedOn();
                    case FileSystemHeader.PAKID_CORE_SERVER_ANNOUNCE:
                        return new ServerAnounceRequest();
                }
                break;
        }
        return null;
    }
}
