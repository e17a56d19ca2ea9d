/*
 * Writes one zero 32-bit little-endian word at offset 4 and returns 4 as the bytes used.
 */
package unnamed;

public final class PaddingBlock extends ZeroPadding2 {
    int value;

    @Override
    public final int writePadding(GrowableByteBuffer buffer) {
        final int finalPosition = 4;
        buffer.putIntLittleEndian(finalPosition,0);
        return finalPosition;
    }
}
