package unnamed;

import java.math.BigInteger;

/**
 * Contains RSA key data.
 */
public final class RsaKeyData 
{
	
	public BigInteger modulus;
	public BigInteger exponent;
	
	public int keyLength = 0;

}
