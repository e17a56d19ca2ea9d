/*
 * Declares the contract for one clipboard capability. read decodes it from a received buffer at an
 * offset, write encodes it into a growable buffer, and apply pushes its values into a clipboard
 * channel.
 */
package unnamed;

public abstract class Capability {
	public abstract int read(ReceivingBuffer dataStream, int offset);

	public abstract int write(GrowableByteBuffer buffer, int offset);

	public abstract void apply(ClipboardChannel clipboardChannel);
}
