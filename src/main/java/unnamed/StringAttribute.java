/*
 * Holds text decoded from big-endian two-byte units and encodes it back the same way as a DER
 * element with identifier 0x1e. Equality and hash follow the text.
 */
package unnamed;

import java.io.IOException;

public final class StringAttribute extends Asn1Object {
	private String text;
	
	public StringAttribute(byte[] bytes) {
		  // The length is halved, so an odd trailing byte is ignored; bytes 0x00 0x41 become 'A'.
		  final char[] cs = new char[bytes.length / 2];
		            
		  for (int i = 0; i != cs.length; i++)
		  {
			  // The high byte sign-extends when shifted, but the cast to char keeps only 16 bits,
			  // so 0xFF 0x41 yields U+FF41.
			  cs[i] = (char)((bytes[(i * 2) + 0] << 8) | (bytes[(i * 2) + 1] & 0xff));
		  }
		            
		  text = new String(cs);		
	}
	
	@Override
	public final int hashCode() {
		return text.hashCode();
	}

	@Override
	public final boolean equals(Object object) {
		if (! (object instanceof StringAttribute))
            return false;	 
		StringAttribute other = (StringAttribute)object;

	    return this.text.equals(other.text);		
	}

	@Override
	final void encode(DEROutputStream derOut) throws IOException {
      char[] cs = text.toCharArray();
      byte[] bs = new byte[cs.length * 2];

      for (int i = 0; i != cs.length; i++)
      {
          // Each char splits into its high byte, then its low byte, mirroring the constructor.
          bs[2 * i] = (byte)(cs[i] >> 8);
          bs[2 * i + 1] = (byte)cs[i];
      }

      derOut.write(0x1e);
      derOut.writeLength(bs.length);
      derOut.write(bs);
	}

}
