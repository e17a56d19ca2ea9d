/*
 * Capability set with fixed output: process does nothing, decode returns envelopeSize without
 * reading input, and encode writes an envelope of type 3, version 1.
 */
package unnamed;

import com.fenreto.rdplib.filesystem.FileSystemVirtualChannel;

public final class FileChannelCodec extends CapabilitySet 
{	
	@Override
	public final void process(FileSystemVirtualChannel channel) 
	{
	}

	@Override
	public final int decode(ReceivingBuffer input, int envelopeSize) 
	{
		return envelopeSize;
	}

	@Override
	public final int encode(GrowableByteBuffer output, int envelopSize) 
	{
		CapabilityEnvelope envelope = new CapabilityEnvelope();
		envelope.type = 3;
		envelope.version = 0x00000001;

		// The two envelopSize terms cancel, so length is always 8, e.g. 20 - 20 + 8.
		envelope.length = envelopSize - envelopSize + 8;

		int sizeOf = envelope.write(output, envelopSize);

		return sizeOf;
	}
}
