package unnamed;

/**
 * Holds the RSA public key read from a Server Proprietary Certificate.
 */
public final class RsaKeyHolder
{
	public RsaKeyData rsaKey = null;
}
