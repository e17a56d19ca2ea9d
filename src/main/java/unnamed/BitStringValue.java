/*
 * Wraps a byte array as an Asn1Object whose encode writes a tag byte, the length, then the bytes
 * unchanged. Equality and hashing compare the hex text of what the output stream writes for the
 * object, so two values match exactly when those written bytes are identical.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * DER value written with tag 28, holding raw bytes.
 */
 public final class BitStringValue
 extends Asn1Object
 {
	 private byte[]  bytes;

	 /**
	  * @param data the raw content bytes.
	  */
	 public BitStringValue(
			 byte[]  data)
	 {
		 this.bytes = data;
	 }

	 /**
	  * Lookup table from a 4-bit value to its upper-case hex character.
	  */
	 private static final char[] digits = {
		 '0', '1', '2', '3', '4', '5', '6', '7',
		 '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	 };

	 /**
	  * Hex form of the full encoding, prefixed with '#'; used for equality and hashing.
	  */
	 private String encodeHex()
	 {
		 StringBuffer    buf = new StringBuffer("#");
		 ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		 Asn1OutputStream      dOut = new Asn1OutputStream(bOut);

		 try
		 {
			 dOut.writeObject(this);
		 }
		 catch (IOException e)
		 {
			 // The IOException is rethrown unchecked so that equals and hashCode, which call this,
			 // need not declare it.
			 throw new RuntimeException("internal error encoding BitString");
		 }

		 byte[] string = bOut.toByteArray();

		 for (int i = 0; i != string.length; i++)
		 {
			 // Each byte becomes two hex digits, high nibble first. The mask after the shift drops
			 // sign-extended bits, so byte -1 gives "FF" and byte 28 gives "1C".
			 buf.append(digits[(string[i] >>> 4) & 0xf]);
			 buf.append(digits[string[i] & 0xf]);
		 }

		 return buf.toString();
	 }

	 @Override
	 final void encode(
			 DEROutputStream out)
			 throws IOException
			 {
		 byte[]  bytes      = this.bytes;

		 out.write(28);
		 // The length is written before the content so a reader knows how many content bytes
		 // follow the tag.
		 out.writeLength(bytes.length);
		 out.write(bytes);
			 }

	 @Override
	 public final boolean equals(Object o) {
		 if ((o == null) || (o instanceof BitStringValue) == false) {
			 return false;
		 }

		 // Equal hex strings mean byte-identical encodings, but every call re-encodes both
		 // objects.
		 return this.encodeHex().equals(((BitStringValue) o).encodeHex());
	 }

	 @Override
	 public final int hashCode() {
		 return this.encodeHex().hashCode();
	 }
 }
