/*
 * Declares a byte sink that copies between arrays or writes from an offset.
 */
package unnamed;

public interface ByteSink {

	void transferBytes(byte[] source, int from, byte[] target, int to, int num);

	void writeBytes(byte[] source, int from);

	public static final class ByteSinkNested {
	}

}
