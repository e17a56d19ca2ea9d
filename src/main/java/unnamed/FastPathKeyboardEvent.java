package unnamed;

/**
 * TS_FP_KEYBOARD_EVENT: the scancode in one byte; flags 1 = release, 2 = extended.
 */
public final class FastPathKeyboardEvent extends FastPathInputEvent {
    public int keyCode;
    public int flags;

    @Override
    public final int encode(GrowableByteBuffer buffer, int offset) {
        offset += 1;
        buffer.putByte(offset, keyCode);
        return writeHeader(buffer, offset, FASTPATH_INPUT_EVENT_SCANCODE, flags);
    }
}
