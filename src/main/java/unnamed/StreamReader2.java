/*
 * Performs one read from the owner's input into the buffer slice and returns the count as an
 * Integer; an IOException escapes from call.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

final class StreamReader2 implements Callable {
    private byte[] buffer;
    private int length;
    private int offset;
    private SocketTransport owner;

    StreamReader2(SocketTransport socket, byte[] buf, int off, int len) {
        owner = socket;
        buffer = buf;
        offset = off;
        length = len;
    }

    @Override
    public final Object call() throws IOException {
        return Integer.valueOf(owner.input.read(buffer, offset, length));
    }
}
