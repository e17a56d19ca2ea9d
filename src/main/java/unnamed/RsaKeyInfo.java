/*
 * Holds a server's RSA key data and security settings. The constructor zeroes the lengths and
 * nulls the modulus and public key.
 */
package unnamed;

import java.security.interfaces.RSAPublicKey;

final public class RsaKeyInfo {
	public int bitLength;
	public int keyLength;
	public byte[] modulus;
	public RSAPublicKey publicKey;
	// TS_UD_SC_SECURITY fields
	public int encryptionMethod;
	public int encryptionLevel;
	public byte[] serverRandom;

	public RsaKeyInfo() {
		this.bitLength = 0;
		this.keyLength = 0;
		this.modulus = null;
		this.publicKey = null;
	}
}
