/*
 * Blocking InputStream over a Connection that completes reads from another party. read publishes
 * the caller's array and offset in public fields, asks the connection to read, then waits on lock.
 * The completing side is expected to fill buffer at bufferOffset, set bytesRead and errorCode, set
 * dataReady or closed, and notify on lock. The result is bytesRead, or -1 once closed, or an
 * IOException when errorCode is nonzero.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class ConnectionInputStream extends InputStream
{
    private byte[] singleByte = new byte[1];
    public byte[] buffer;
    public int    bufferOffset;
    public int    bytesRead;
    public boolean dataReady;
    public int errorCode;
    public Object lock = new Object();
    private final Connection connection;
    public boolean closed = false;
    
    public ConnectionInputStream(Connection connection)
    {
        this.connection = connection;
    }
    @Override
    public final int read() throws IOException
    {
        // Goes through the array path with a one-byte scratch array; the mask turns the signed
        // byte into 0–255.
        if (read(this.singleByte, 0, 1) < 0) {
            return -1;
        }
        return this.singleByte[0] & 0xFF;
    }

    @Override
    public final synchronized int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (buffer == null) {
            throw new NullPointerException();
        }
        else if ((offset < 0) || (length < 0) || (length > buffer.length - offset))
        {
            throw new IndexOutOfBoundsException();
        }
        else if (length == 0) {
            return 0;
        }
        // Cleared before the request, so a completion flag left over from an earlier read cannot
        // end this wait early.
        this.dataReady = false;
        this.buffer = buffer;
        this.bufferOffset = offset;
        
        this.connection.streamRead(this.connection.handle, length);         
        
        synchronized(this.lock) {
            while ((!this.dataReady) && (!this.closed))
            {
                try {
                    this.lock.wait();
                }
                catch (InterruptedException e) {
                    // Restores the interrupt flag, then reports the interruption as
                    // InterruptedIOException, as the InputStream contract expects.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Read interrupted");
                }
            }
            // Closed takes precedence over data that has arrived and over any error code.
            if (this.closed) {
                return -1;
            }
            if (this.errorCode != 0) {
                throw new IOException("Read operation failed");
            }
        }
        return this.bytesRead;
    }
}
