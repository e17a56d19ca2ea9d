package unnamed;

import java.io.IOException;

public final class Utf8StringValue extends Asn1Object {
	private String value;

	/**
	 * Basic constructor - byte encoded string.
	 * @param sequ the UTF-8 octets comprising the string.
	 */
	Utf8StringValue(
			byte[]  sequ)
	{
		this.value = RemoteFxDecoderFactory.decodeUtf8(sequ);
	}

	/**
	 * Wraps the given string.
	 *
	 * @param string the base string to wrap.
	 */
	public Utf8StringValue(
			String string)
	{
		this.value = string;
	}
	@Override
	public final int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public final boolean equals(
			Object o)
	{
		// instanceof is false for null, so no separate null check is needed. A null value field
		// throws here and in hashCode.
		if (!(o instanceof Utf8StringValue))
		{
			return false;
		}

		Utf8StringValue s = (Utf8StringValue)o;

		return this.value.equals(s.value);
	}

	@Override
	final void encode(
			DEROutputStream out)
			throws IOException
			{
		byte[] enc = RemoteFxDecoderFactory.encodeUtf8(value);

		// 12 is the ASN.1 UTF8String tag. The length counts encoded bytes, not chars.
		out.write(12);
		out.writeLength(enc.length);
		out.write(enc);
			}

}
