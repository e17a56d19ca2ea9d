/*
 * Holds an int array with its start, end and index positions, all set to zero by the constructor.
 */
package unnamed;

public final class BufferHolder
{
	public int[] data;
	public int start;
	public int end;
	private long lastUpdate;
	int index;
	private boolean closed;

	BufferHolder()
	{
		data = null;
		start = end = index = 0;
		lastUpdate = 0;
		closed = false;
	}
}
