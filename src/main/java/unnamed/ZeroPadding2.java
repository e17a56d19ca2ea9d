/*
 * Calls putIntLittleEndian(4, 0) on the buffer and always returns 4.
 */
package unnamed;

public class ZeroPadding2 {
    public int writePadding(GrowableByteBuffer out) {
        out.putIntLittleEndian(4, 0);
        return 4;
    }
}
