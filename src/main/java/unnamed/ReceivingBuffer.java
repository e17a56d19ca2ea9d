package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 *  Manage the buffer of received bytes
 *
 */
public final class ReceivingBuffer
{
	/**
	 * Byte buffer starting with the first received byte
	 */
	public ByteBuffer buffer = null;
	
	/**
	 * Create a new buffer of default size
	 */
	ReceivingBuffer()
	{
		// Start with a 16K buffer
		buffer = ByteBuffer.allocate(16384);
	}
	
	/**
	 * Create buffer from byte array
	 * 
	 * @param bytes
	 */
	public ReceivingBuffer(byte[] bytes)
	{
		buffer = ByteBuffer.wrap(bytes);
	}
	
	/**
	 * Read a Unicode (UTF-16LE) string of the given byte length from the buffer
	 * 
	 * @param pos start offset in the backing array
	 * @param remainingLength number of bytes to decode
	 * @return the decoded string
	 */
	public final String getUnicodeString(int pos, int remainingLength)
	{
		try 
		{
			return new String(buffer.array(), pos, remainingLength, "UTF-16LE");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("UnsupportedEncodingException for the encoding type UTF-16LE in ReceivingBuffer.getUnicodeString()", e);
		}
	}
	
	/**
	 * Read an ANSI (ASCII) string of the given byte length from the buffer
	 * 
	 * @param pos start offset in the backing array
	 * @param remainingLength number of bytes to decode
	 * @return the decoded string
	 */
	public final String getAnsiString(int pos, int remainingLength)
	{
		try 
		{
			return new String(buffer.array(), pos, remainingLength, "ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("UnsupportedEncodingException for ASCII in ReceivingBuffer.getAnsiString()", e);
		}
	}
	
	/**
	 * Make sure of space for the requested number of bytes in the buffer
	 * 
	 * @param limitPosition number of bytes already in use
	 * @param lengthToAdd
	 */
	public final synchronized void ensureCapacity(int limitPosition, int lengthToAdd)
	{
		int freeBytes = buffer.capacity() - limitPosition - lengthToAdd;

		if (freeBytes < 0)
		{
			// Double the capacity until the requested bytes fit
			int newCapacity = buffer.capacity();
			do
			{
				newCapacity *= 2;
			} while (newCapacity - limitPosition - lengthToAdd < 0);
			
			// Align the capacity to 512 bytes
			newCapacity = ((newCapacity + 512 - 1) / 512) * 512;
			
			// Allocate new buffer
			ByteBuffer newBuf = ByteBuffer.allocate(newCapacity);
			
			// Copy existing bytes
			newBuf.put(buffer.array(), 0, limitPosition);
			
			// Switch to the new buffer while holding the lock
			buffer = newBuf;
		}
	}

}
