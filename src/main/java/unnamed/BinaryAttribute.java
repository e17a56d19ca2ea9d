/*
 * Holds a tag number and a byte array as one DER element. encode emits a single identifier byte, a
 * length and the raw bytes, while equals and hashCode compare by tag and byte content rather than
 * by identity.
 */
package unnamed;

import java.io.IOException;

public final class BinaryAttribute extends Asn1Object {
	private byte[] value;
    private int tag; // application tag; combined with 0x40 when encoded
    public BinaryAttribute(int tag, final byte[] bs) {
        this.tag = tag;
        this.value = bs;
    }
	
	@Override
	final void encode(final DEROutputStream derOut) throws IOException {
		derOut.write(tag | 0x40);
		derOut.writeLength(value.length);
		derOut.write(value);
	}
	
	@Override
	public final boolean equals(final Object object) {
	    if (object == null || !(object instanceof BinaryAttribute))
	        return false;

	    
	    BinaryAttribute other = (BinaryAttribute)object;
	    if (tag != other.tag)
	        return false;
	    
	    if (value.length != other.value.length)
	        return false;

	    for (int i = 0; i < value.length; i++) {
	        if (value[i] != other.value[i])
	            return false;
	    }

	    return true;
	}

	@Override
	public final int hashCode()	{
	    int value1 = 0;

	    for (int i = 0; i != value.length; i++) {
	        // Each byte is shifted left by its index mod 4 in bits, not bytes, and folded in with
	        // XOR; for bytes {1, 1} this gives 1 ^ 2 = 3.
	        value1 ^= (value[i] & 0xff) << (i % 4);
	    }

	    // Java binds & tighter than ^, so only the low five tag bits reach the hash; tag 0x21 with
	    // the bytes above gives 1 ^ 3 = 2.
	    return tag & 0x1f ^ value1;
	}
}
