package unnamed;

/** Generic interface for getting a byte array. */
public interface ByteSource
{
	/**
	 * May throw any Throwable, so callers must catch or rethrow it.
	 */
	byte[] getBytes() throws Throwable;
}
