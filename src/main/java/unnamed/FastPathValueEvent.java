package unnamed;

/**
 * TS_FP_UNICODE_KEYBOARD_EVENT: one UTF-16 code unit, sent as a key press.
 */
public final class FastPathValueEvent extends FastPathInputEvent {
    public int value;

    @Override
    public final int encode(GrowableByteBuffer buffer, int offset) {
        offset += 2;
        buffer.putShortLittleEndian(offset, value);
        return writeHeader(buffer, offset, FASTPATH_INPUT_EVENT_UNICODE, 0);
    }
}
