/*
 * Pairs a key array, null until set, with a 16-byte IV array.
 */
package unnamed;

public final class KeyMaterial {
    public byte[] key = null;
    public byte[] iv = new byte[16];
}
