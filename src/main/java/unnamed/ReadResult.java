/*
 * Carries a data array and its length plus a package-private completion flag.
 */
package unnamed;

public final class ReadResult {
    boolean complete;

    public byte[] data;
    public int length;

}
