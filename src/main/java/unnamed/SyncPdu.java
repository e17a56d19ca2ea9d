/*
 * Carries five little-endian 32-bit fields read in order as left, top, right, bottom and flags, 20
 * bytes in all. On receipt, the left value selects a device on the file-system channel, and the
 * request is handed to it together with the reader and offset.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.io.IOException;
import java.nio.ByteOrder;

public final class SyncPdu extends Packet {    
    public int left;
    public int top = 1;
    public int right;
    public int bottom;
    public int flags;
    
    @Override
    public int size() {
        return 0x4952;
    }

    @Override
    public int readFrom(ReceivingBuffer reader, int offset) {
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        left = reader.buffer.getInt(offset); offset += 4;
        top = reader.buffer.getInt(offset); offset += 4;
        right = reader.buffer.getInt(offset); offset += 4;
        bottom = reader.buffer.getInt(offset); offset += 4;
        flags = reader.buffer.getInt(offset); offset += 4;
        
        return offset;
    }

    @Override
    public int writeTo(GrowableByteBuffer writer){
        throw new RuntimeException();
    }

    @Override
    public void onData(FileSystemVirtualChannel ch, ReceivingBuffer reader, int offset) throws IOException, RdplibException, InterruptedException {
        // An unknown id yields null, and the request is then dropped without a reply.
        DeviceIoDispatcher d = ch.getDevice(left);
        
        if (d != null) {
            d.dispatchRequest(ch, this, reader, offset);
        }
    }
}
