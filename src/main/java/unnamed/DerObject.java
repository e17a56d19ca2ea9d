package unnamed;

/**
 * The BER parts of the MCS Connect-Initial PDU (T.125): flags holds the length of the user data,
 * key and extra the calling and called domain selectors, and the three constants the
 * DomainParameters sets, each written as a SEQUENCE of eight INTEGERs.
 */
public final class DerObject {
    public int flags = 0;
    public byte[] extra = null;
    public byte[] key = null;

    /** maximumParameters */
    public static final DomainParameters NO_LIMIT = new DomainParameters(new int[] { 65535, 64535, 65535, 1, 0, 1, 65535, 2 });
    /** minimumParameters */
    public static final DomainParameters VERSION_TWO = new DomainParameters(new int[] { 1, 1, 1, 1, 0, 1, 1056, 2 });
    /** targetParameters */
    public static final DomainParameters TARGET_PARAMETERS = new DomainParameters(new int[] { 34, 2, 0, 1, 0, 1, 65535, 2 });

    public DerObject() {
    }

    /**
     * maxChannelIds, maxUserIds, maxTokenIds, numPriorities, minThroughput, maxHeight,
     * maxMCSPDUsize and protocolVersion.
     */
    public static final class DomainParameters {
        private final int[] values;

        DomainParameters(int[] values) {
            this.values = values;
        }

        /**
         * Writes the sequence in front of offset (offsets count back from the buffer's end) and
         * returns the offset of its tag.
         */
        public final int write(GrowableByteBuffer buffer, int offset) {
            final int start = offset;
            for (int i = values.length - 1; i >= 0; i--) {
                offset = writeInteger(buffer, offset, values[i]);
            }
            return BerCodec.writeLength(buffer, offset, 0x30, offset - start);
        }
    }

    /**
     * Writes a BER INTEGER in the fewest octets of the unsigned value, as the Connect-Initial
     * example of MS-RDPBCGR 4.1.3 does: 34 gives 02 01 22, 65535 gives 02 02 FF FF.
     */
    static int writeInteger(GrowableByteBuffer buffer, int offset, int value) {
        int length = 1;
        while (length < 4 && (value >>> (8 * length)) != 0) {
            length++;
        }
        for (int i = 0; i < length; i++) {
            buffer.putByte(++offset, value >>> (8 * i));
        }
        return BerCodec.writeLength(buffer, offset, 0x02, length);
    }
}
