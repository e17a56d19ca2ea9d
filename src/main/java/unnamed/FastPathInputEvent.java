package unnamed;

/**
 * One event of a fast-path input PDU (MS-RDPBCGR 2.2.8.1.2.2). The buffer is filled from its end,
 * so encode writes the event's last byte first and returns the offset of its header byte.
 */
public abstract class FastPathInputEvent {

    public static final int FASTPATH_INPUT_EVENT_SCANCODE = 0;
    public static final int FASTPATH_INPUT_EVENT_MOUSE = 1;
    public static final int FASTPATH_INPUT_EVENT_UNICODE = 4;

    public abstract int encode(GrowableByteBuffer buffer, int offset);

    /**
     * eventHeader: the five low bits hold the flags, the three high bits the event code.
     */
    static int writeHeader(GrowableByteBuffer buffer, int offset, int eventCode, int eventFlags) {
        offset += 1;
        buffer.putByte(offset, ((eventCode & 0x7) << 5) | (eventFlags & 0x1f));
        return offset;
    }
}
