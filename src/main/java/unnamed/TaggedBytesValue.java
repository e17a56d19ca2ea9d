/*
 * Asn1Object holding a caller-chosen tag and content bytes. encode writes the tag, the length and
 * then the content, and equality needs the same tag and every content byte equal. The hash XORs
 * each byte, shifted left by i % 4 bits, then XORs in the tag.
 */
package unnamed;

import java.io.IOException;

public final class TaggedBytesValue extends Asn1Object
{
	private int        tag;
	private byte[]     content;

	public TaggedBytesValue(
			int     tag,
			byte[]  content)
	{
		this.tag = tag;
		// The array is stored without copying, so later changes by the caller show in the
		// encoding, equals and hashCode.
		this.content = content;
	}

	@Override
	final void encode(
			DEROutputStream out)
			throws IOException
	{
		int tag = this.tag;
		byte[] bytes = content;

		out.write(tag);
		out.writeLength(bytes.length);
		out.write(bytes);
	}

	@Override
	public final boolean equals(
			Object o)
	{
		// null and objects of other types are never equal to this.
		if (o != null && (o instanceof TaggedBytesValue)) {
			TaggedBytesValue other = (TaggedBytesValue) o;

			if (tag != other.tag)
			{
				return false;
			}
			if (content.length != other.content.length)
			{
				return false;
			}
			for (int i = 0; i < content.length; i++) {
				if (content[i] != other.content[i]) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		int totalValue = 0;

		byte[] bytes = content;

		for (int i = 0; i != bytes.length; i++)
		{
			// Shift binds tighter than XOR: for content {1, 1}, the result is 1 ^ (1 << 1) = 3
			// before the tag is mixed in.
			totalValue = totalValue ^ (bytes[i] & 0xff) << (i % 4);  // move the values around a bit
		}

		return totalValue ^ tag;
	}
}
