package unnamed;

import java.io.IOException;

public final class ByteStringValue extends Asn1Object {
	private String content;

	public ByteStringValue(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i != chars.length; i++) {
			chars[i] = (char) (bytes[i] & 0xff);
		}
		this.content = new String(chars);
	}

	@Override
	final void encode(DEROutputStream derOut) throws IOException {
		char[] chars = content.toCharArray();
		byte[] buf = new byte[chars.length];
		for (int i = 0; i != chars.length; i++) {
			buf[i] = (byte) chars[i];
		}
		derOut.write(27);
		derOut.writeLength(buf.length);
		derOut.write(buf);
	}

	@Override
	public final int hashCode() {
		return content.hashCode();
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof ByteStringValue)) {
			return false;
		}

		ByteStringValue s = (ByteStringValue) o;
		return content.equals(s.content);
	}
}
