package unnamed;

/**
 * Slow-path TS_POINTER_EVENT (message type 0x8001) of a TS_INPUT_PDU_DATA.
 */
public final class PointerEvent {
    public final int x;
    public final int y;
    public final int flags;

    public PointerEvent(int x, int y, int flags) {
        this.x = x;
        this.y = y;
        this.flags = flags;
    }

    /**
     * Writes eventTime, messageType, pointerFlags, xPos, yPos (12 bytes) backwards.
     */
    public final int encode(GrowableByteBuffer buffer, int offset) {
        offset += 2;
        buffer.putShortLittleEndian(offset, y);
        offset += 2;
        buffer.putShortLittleEndian(offset, x);
        offset += 2;
        buffer.putShortLittleEndian(offset, flags);
        offset += 2;
        buffer.putShortLittleEndian(offset, 0x8001);
        offset += 4;
        buffer.putIntLittleEndian(offset, 0);
        return offset;
    }
}
