package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An RDP channel.
 */
public interface RdpChannel {
    /**
     * Gets the name of the channel.
     */
    String getName();

    /**
     * Gets the identifier of the channel.
     */
    int getId();

    /**
     * Opens the channel.
     */
    void open() throws RdplibException, IOException, InterruptedException;

    /**
     * Reads from the channel into the buffer.
     */
    void read(ByteBuffer buffer) throws IOException, InterruptedException;

    /**
     * Writes the buffer to the channel.
     */
    void write(ByteBuffer buffer) throws IOException, InterruptedException;

    /**
     * Closes the channel.
     */
    void close() throws IOException, InterruptedException;
}
