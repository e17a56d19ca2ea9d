/*
 * Contract for a byte stream with open, close, and ByteBuffer-based read and write.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface StreamHandler
{
    void open() throws IOException, InterruptedException, RdplibException;

    void write(ByteBuffer p0) throws IOException, InterruptedException;

    void close();

    void read(ByteBuffer p0) throws IOException, InterruptedException;
}
