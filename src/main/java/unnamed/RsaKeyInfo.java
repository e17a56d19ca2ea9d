package unnamed;

import java.security.interfaces.RSAPublicKey;

/**
 * RSA key fields, zero or null until filled in.
 */
final public class RsaKeyInfo {
	public int bitLength;
	public int keyLength;
	public byte[] modulus;
	public RSAPublicKey publicKey;

	public RsaKeyInfo() {
		this.bitLength = 0;
		this.keyLength = 0;
		this.modulus = null;
		this.publicKey = null;
	}
}
