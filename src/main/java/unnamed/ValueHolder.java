/*
 * Holds one RsaKeyData value, which is null until it is assigned.
 */
package unnamed;

public final class ValueHolder {

	public RsaKeyData value = null;

}
