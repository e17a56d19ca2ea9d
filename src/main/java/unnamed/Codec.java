/*
 * Contract for writing a record into a growable buffer and parsing it back.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface Codec {
    int write(GrowableByteBuffer growablebytebuffer, int offset);

    void parse(ByteBuffer bytebuffer, int offset);
}
