package unnamed;

/**
 * TS_FP_POINTER_EVENT: pointerFlags, xPos, yPos (PTRFLAGS_MOVE 0x800, BUTTON1/2/3 0x1000/0x2000/
 * 0x4000, DOWN 0x8000, WHEEL 0x200 with WHEEL_NEGATIVE 0x100).
 */
public final class FastPathMouseEvent extends FastPathInputEvent {
    public int x;
    public int y;
    public int flags;

    @Override
    public final int encode(GrowableByteBuffer buffer, int offset) {
        offset += 2;
        buffer.putShortLittleEndian(offset, y);
        offset += 2;
        buffer.putShortLittleEndian(offset, x);
        offset += 2;
        buffer.putShortLittleEndian(offset, flags);
        return writeHeader(buffer, offset, FASTPATH_INPUT_EVENT_MOUSE, 0);
    }
}
