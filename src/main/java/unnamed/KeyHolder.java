/*
 * A mutable holder for a byte array, which stays null until a caller assigns it.
 */
package unnamed;

final class KeyHolder {
	byte[] bytes = null;
}
