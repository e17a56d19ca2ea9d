package unnamed;

/**
 * Slow-path TS_KEYBOARD_EVENT (message type 0x0004); flags as in KBDFLAGS (0x0100 extended,
 * 0x4000 down, 0x8000 release).
 */
public final class KeyboardEvent {
    public final int code;
    public final int flags;

    public KeyboardEvent(int code, int flags) {
        this.code = code;
        this.flags = flags;
    }

    /**
     * Writes eventTime, messageType, keyboardFlags, keyCode, pad2Octets (12 bytes) backwards.
     */
    public final int encode(GrowableByteBuffer buffer, int offset) {
        offset += 2;
        buffer.putShortLittleEndian(offset, 0);
        offset += 2;
        buffer.putShortLittleEndian(offset, code);
        offset += 2;
        buffer.putShortLittleEndian(offset, flags);
        offset += 2;
        buffer.putShortLittleEndian(offset, 0x0004);
        offset += 4;
        buffer.putIntLittleEndian(offset, 0);
        return offset;
    }
}
