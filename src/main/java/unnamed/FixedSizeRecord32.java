/*
 * Writes two little-endian ints and three longs at fixed end offsets 4, 8, 16, 24 and 32. Every
 * record therefore occupies exactly 32 bytes, which measure returns.
 */
package unnamed;

public final class FixedSizeRecord32 implements Measurer {
    public int firstInt;
    public int secondInt;
    public long firstLong;
    public long secondLong;
    public long thirdLong;

    // Offsets passed to the buffer mark the end of each written value.
    @Override
    public final int measure(GrowableByteBuffer growableByteBuffer) {
        int j = 0;
        growableByteBuffer.putIntLittleEndian(j + 4, this.firstInt);
        growableByteBuffer.putIntLittleEndian(j + 8, this.secondInt);
        growableByteBuffer.putLong(j + 16, this.firstLong);
        growableByteBuffer.putLong(j + 24, this.secondLong);
        growableByteBuffer.putLong(j + 32, this.thirdLong);
        return j + 32;
    }
}
