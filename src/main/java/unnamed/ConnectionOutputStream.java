/*
 * Turns a connection's write into a blocking OutputStream write. Each write hands the bytes to the
 * connection's streamWrite, then waits on lock until writeDone or closed becomes true. A close, a
 * nonzero errorCode or an interrupt then ends the write with an IOException.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.Connection;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class ConnectionOutputStream extends OutputStream
{	
	private final Connection connection;
	
	/**
	 * Nothing in this class sets these flags to true or errorCode to nonzero. Whatever does must
	 * also call notify on lock, or a pending write keeps waiting.
	 */
	public boolean closed;
	public Object lock;
	public boolean writeDone;
	public int errorCode;
	
	public ConnectionOutputStream(Connection connection)
	{
		this.closed = false;
		this.lock = new Object();
		this.writeDone = false;
		this.errorCode = 0;
		this.connection = connection;
	}
	
	private byte[] singleByteBuffer = new byte[1];
	
	@Override
	public final void write(int value) throws IOException
	{
		singleByteBuffer[0] = (byte)value;
		write(singleByteBuffer, 0, 1);
	}
	
	@Override
	public final synchronized void write(byte[] buffer, int offset, int count)
			throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException();
		}
		else if ((offset < 0) || (offset > buffer.length) || (count < 0)
					|| ((offset + count) > buffer.length) || ((offset + count) < 0))
		{
			throw new IndexOutOfBoundsException();
		}
		else if (count == 0)
		{
			return;
		}
		
		// Cleared before handing off the bytes, so a completion left over from an earlier write
		// cannot end this wait early.
		this.writeDone = false;
		this.connection.streamWrite(this.connection.handle, buffer, offset, count);
		
		// Wait until the connection reports the result of the write or is closed
		synchronized(lock)
		{
			while ((writeDone == false) && (closed == false))
			{
				try
				{
					this.lock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// An interrupt keeps the thread's interrupt flag and reports the write as not completed.
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Simple Connect write operation was interrupted");
				}
			}
			// Closure is checked before errorCode, so a write that failed and was then closed
			// reports the close.
			if (closed == true)
			{
				throw new IOException("Simple Connect connection was closed");
			}
			else if (this.errorCode != 0)
			{
				throw new IOException("Simple Connect write operation failed");
			}
		}
	}
}
