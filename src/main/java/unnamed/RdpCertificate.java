/*
 * Extracts an RSA public key from certificate bytes in a ReceivingBuffer and stores it in
 * publicKey. parseCertificate either walks a fixed little-endian layout that holds the exponent
 * and modulus directly, or reads a chain through CertificateChainReader and takes the modulus and
 * exponent out of nested DER structures. Both paths build an RSAPublicKeySpec, which is turned
 * into a key through reflective calls whose class and method names come from decodeString.
 * Exceptions from those calls are unwrapped and rethrown through sneakyThrow.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.security.cert.CertificateException;

public final class RdpCertificate {
	public RSAPublicKey publicKey = null;
	
	/**
	 * Returns the offset just past the certificate data it consumed; size is used only to bound
	 * the chain read in the second format.
	 */
	public final int parseCertificate(ReceivingBuffer receiving, int offset, final int size) throws RdplibException, IOException, CertificateException {
		BigInteger exponent;
		BigInteger modulus;
		final int startOffset = offset;
		//Extracting public key depending on certificate type
		receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int certificateType = receiving.buffer.getInt(offset);
		offset += 4;
		// The top bit is masked off before the switch, so a type of 0x80000002 is handled like 2.
		switch (certificateType & 0x7FFFFFFF)
		{
		case 1:	//Server Proprietary Certificate
		{
			RsaKeyHolder keyHolder = new RsaKeyHolder();
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int signatureAlgorithm = receiving.buffer.getInt(offset);
			offset += 4;
			if (1 != signatureAlgorithm)
			{
				throw new RdplibException("The only supported signature algoritm for Server Proprietary Certificate is RSA, server sent: " + signatureAlgorithm);
			}
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int keyAlgorithm = receiving.buffer.getInt(offset);
			offset += 4;
			if (1 != keyAlgorithm)
			{
				throw new RdplibException("The only supported key algoritm for Server Proprietary Certificate is RSA, server sent: " + keyAlgorithm);
			}
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int publicKeyBlobType = receiving.buffer.getShort(offset) & 0xFFFF;
			offset += 2;
			if (6 != publicKeyBlobType)
			{
				throw new RdplibException("Incorrect blob type for public key blon: " + publicKeyBlobType);
			}
			// wPublicKeyBlobLen comes before the blob
			offset += 2;
			keyHolder.rsaKey = new RsaKeyData();
			RsaKeyData rsaKeyData = keyHolder.rsaKey;
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int magic = receiving.buffer.getInt(offset);
			offset += 4;
			if (826364754 != magic)
			{
				throw new RdplibException("Incorrect magic value for RSA public key: " + magic);
			}
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			//Key length without the 8 bytes of padding
			rsaKeyData.keyLength = receiving.buffer.getInt(offset) - 8;
			offset += 4;
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int bitLength = receiving.buffer.getInt(offset);
			offset += 4;
			// Integer division is used, so a stored length of 72 gives a keyLength of 64, which
			// matches a bitLength of 512 or 513; a mismatch of a full byte or more throws.
			if (rsaKeyData.keyLength != bitLength / 8)
			{
				throw new RdplibException("Incorrect RSA key length without padding: " + rsaKeyData.keyLength);
			}
			// Skips the four bytes between the bit length and the exponent without reading them.
			offset += 4;
			byte[] exponentBytes = new byte[4];
			receiving.buffer.position(offset);
			receiving.buffer.get(exponentBytes, 0, 4);
			offset += 4;
			// The exponent and modulus are stored least significant byte first, so they are
			// reversed for BigInteger; signum 1 keeps a high top bit from making the value
			// negative.
			PixelConverter.reverseBytes(exponentBytes);
			rsaKeyData.exponent = new BigInteger(1, exponentBytes);
			// keyLength becomes the size of the modulus array, so it must not be negative and must
			// fit in the bytes left before allocation.
			if (rsaKeyData.keyLength < 0 || rsaKeyData.keyLength > receiving.buffer.limit() - offset)
			{
				throw new RdplibException("Incorrect RSA key length without padding: " + rsaKeyData.keyLength);
			}
			byte[] modulusBytes = new byte[rsaKeyData.keyLength];
			receiving.buffer.position(offset);
			receiving.buffer.get(modulusBytes, 0, rsaKeyData.keyLength);
			//Modulus is followed by 8 bytes of padding
			offset += rsaKeyData.keyLength + 8;
			PixelConverter.reverseBytes(modulusBytes);
			rsaKeyData.modulus = new BigInteger(1, modulusBytes);
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int signatureBlobType = receiving.buffer.getShort(offset) & 0xFFFF;
			offset += 2;
			if (8 != signatureBlobType)
			{
				throw new RdplibException("Incorrect blob type for signature blob: " + signatureBlobType);
			}
			receiving.buffer.order(ByteOrder.LITTLE_ENDIAN);
			int signatureLength = receiving.buffer.getShort(offset) & 0xFFFF;
			offset += 2;
			// The signature bytes are stepped over using their 16-bit length, so offset ends after
			// the whole certificate.
			offset += signatureLength;
			modulus = keyHolder.rsaKey.modulus;
			exponent = keyHolder.rsaKey.exponent;
			break;
		}
		case 2:	//X.509 Certificate
			CertificateChainReader certChainReader = new CertificateChainReader();
			// The reader is given size minus the bytes already consumed, so it sees only what
			// remains of this certificate.
			offset = certChainReader.readCertificates(receiving, offset, size - (offset - startOffset));
			// Fewer than two certificates throws; the key is taken from the last certificate in
			// the array.
			if (certChainReader.certificates == null || certChainReader.certificates.length < 2)
			{
				throw new RdplibException("Invalid X.509 certificate received");
			}
			PublicKey certFromCaPublicKey = certChainReader.certificates[certChainReader.certificates.length - 1].getPublicKey();
			byte[] publicKeyDerBytes;
			try
			{
				// Looks up a class and a no-argument method by names from decodeString, then
				// invokes the method on the public key and expects a byte array back.
				publicKeyDerBytes = (byte[])java.lang.Class.forName(decodeString(1, 55, 3)).getMethod(decodeString(0, 0, 16), new java.lang.Class[0]).invoke(certFromCaPublicKey);
			}
			catch (Throwable $ex)
			{
				// Reflection wraps exceptions thrown by the target method, so the cause is
				// unwrapped before it is rethrown.
				Throwable $cause = $ex.getCause();
				throw sneakyThrow($cause);
			}
			// The outer sequence must have exactly two elements. The second is a bit string whose
			// payload is itself DER and must hold at least two integers, modulus first and
			// exponent second.
			AsnSequenceArray publickeySequence =(AsnSequenceArray)(new DerParser(publicKeyDerBytes).parse());
			if (publickeySequence.count != 2)
			{
				throw new RdplibException("Incorrect format of RSA public key sequence in X.509 certificate");
			}
			
			BitString ansBitStringPublickey = (BitString)publickeySequence.getObjectAt(1);		
			AsnSequenceArray publickeyDataSequence =(AsnSequenceArray) (new DerParser(ansBitStringPublickey.data).parse());
			if (publickeyDataSequence.count < 2)
			{
				throw new RdplibException("Incorrect format of RSA public key sequence in X.509 certificate");
			}
			
			Asn1Integer ansInt1modulus = (Asn1Integer)publickeyDataSequence.getObjectAt(0);
			// The signed constructor fits DER integers, which are two's complement, so a leading
			// zero byte keeps a large modulus positive.
			modulus = new BigInteger(ansInt1modulus.bytes);				
			Asn1Integer ansInt1exponent = (Asn1Integer)publickeyDataSequence.getObjectAt(1);
			exponent = new BigInteger(ansInt1exponent.bytes);				
			
			break;
			
		default:
			throw new RdplibException("Unrecognized certificate format:" + certificateType);
		}
		
		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
		Object keyFactory;
		try
		{
			Object[] obj=new Object[1]; 
			obj[0]="RSA";
			// Invokes a static method, found by decoded names, with the single argument RSA, and
			// keeps the returned object for the next call.
			Object keyObj = java.lang.Class.forName(decodeString(1, 9, 2)).getMethod(decodeString(0, 45, 15), String.class).invoke(null,obj);
			keyFactory = keyObj;
		}
		catch (Throwable $ex)
		{
			Throwable $cause = $ex.getCause();
			throw sneakyThrow($cause);
		}
		RSAPublicKey rsaPublicKey;
		try
		{
			// Calls a one-argument method on that object, passing the spec; the parameter type is
			// also named through decodeString. The result must be an RSAPublicKey or the cast
			// throws.
			Object rsakeyObj =java.lang.Class.forName(decodeString(1, 9, 2)).getMethod(decodeString(0, 32, 12),new java.lang.Class[] { java.lang.Class.forName(decodeString(1, 77, 0)) }).invoke(keyFactory, new Object[] { rsaPublicKeySpec });
			rsaPublicKey = (RSAPublicKey) rsakeyObj;
		}
		catch (Throwable $ex)
		{
			Throwable $cause = $ex.getCause();
			throw sneakyThrow($cause);
		}
		this.publicKey = rsaPublicKey;
		return offset;
	}
	
	/**
	 * Byte table read only by decodeString; each call walks a run of it starting four entries past
	 * its second argument.
	 */
	private static final byte[] encodedBytes =  { 72, -90, 11, -102, -1, -18, 44, -44, 8, -15, 8, -4, -2, 6, -24, 18, 48, -72, 11,
			-1, -21, 0, 6, -14, -8, 72, -32, -29, -23, 48, -30, -5, -20, 2, -6, -10, -1, -12, 6, -16, 14, -22, 12, 18,
			-40, 16, -13, 0, 3, -1, -18, 40, -40, -8, -4, 16, -16, 8, -5, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14,
			-8, 72, -37, -40, 16, -13, 0, 3, 21, -29, -23, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -72, 0,
			8, -1, 50, -32, -29, -23, 35, -32, 8, -1 };
	
	//Decodes a string hidden in encodedBytes
	private static java.lang.String decodeString(int ArrayendecodedBytes, int passwd, int arraySize) {
		byte[] b = RdpCertificate.encodedBytes;
		int x = ArrayendecodedBytes * 3 + 0x67 ;
		int decodedBytesCount = 0;
		byte[] resultArray = new byte[0x1a - arraySize];
		int arrayIndex = passwd + 0x04;
		while (true) {
			resultArray[decodedBytesCount++] = (byte)x;
			if (decodedBytesCount == resultArray.length) break;		
			x = - b[arrayIndex++] + x - 0x03;
		}
		return new String(resultArray, 0).intern();
	}
	
	//Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
