package unnamed;

/**
 * Slow-path TS_UNICODE_KEYBOARD_EVENT (message type 0x0005), sent as a key press.
 */
public final class ValueEvent {
    public final int value;

    public ValueEvent(int value) {
        this.value = value;
    }

    /**
     * Writes eventTime, messageType, keyboardFlags, unicodeCode, pad2Octets (12 bytes) backwards.
     */
    public final int encode(GrowableByteBuffer buffer, int offset) {
        offset += 2;
        buffer.putShortLittleEndian(offset, 0);
        offset += 2;
        buffer.putShortLittleEndian(offset, value);
        offset += 2;
        buffer.putShortLittleEndian(offset, 0);
        offset += 2;
        buffer.putShortLittleEndian(offset, 0x0005);
        offset += 4;
        buffer.putIntLittleEndian(offset, 0);
        return offset;
    }
}
