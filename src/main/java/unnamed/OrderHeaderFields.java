/*
 * Reads a six-byte header into five unsigned byte fields and returns the position just past it,
 * off + 6.
 */
package unnamed;

public final class OrderHeaderFields {
    public int fieldType = 0;
    public int fieldSize = 0;
    public int fieldOffset = 0;
    public int fieldFlags = 0;
    public int fieldOrder = 0;

    public final int read(final ReceivingBuffer in, final int off) {
        int cursor = off;
        this.fieldType = (in.buffer.get(cursor++) & 0xFF);
        this.fieldSize = (in.buffer.get(cursor++) & 0xFF);
        this.fieldOffset = (in.buffer.get(cursor++) & 0xFF);
        this.fieldFlags = (in.buffer.get(cursor++) & 0xFF);
        // The byte at off + 4 is skipped, so fieldOrder comes from off + 5.
        ++cursor;
        this.fieldOrder = (in.buffer.get(cursor++) & 0xFF);
        return cursor;
    }
}
