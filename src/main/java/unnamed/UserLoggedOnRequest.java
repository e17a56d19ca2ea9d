package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

import java.io.IOException;

/**
 * Server User Logged On (PAKID_CORE_USER_LOGGEDON). It has no body; the client answers with its
 * device list.
 */
public final class UserLoggedOnRequest extends Packet {

    @Override
    public final int size() {
        return 0x554C;
    }

    @Override
    public final int readFrom(ReceivingBuffer reader, int offset) {
        return offset;
    }

    @Override
    public final int writeTo(GrowableByteBuffer writer) {
        throw new RuntimeException();
    }

    @Override
    public final void onData(FileSystemVirtualChannel channel, ReceivingBuffer reader, int offset) throws RdplibException, IOException, InterruptedException {
        channel.sendDeviceList();
    }
}
