/*
 * Audio PDU whose encode writes commandCount and flags as little-endian shorts at offsets 2 and 4.
 * A VersionPdu3 set to major 4, minor 6 then finishes the output. parseData reads nothing and
 * returns 0.
 */
package unnamed;

public final class ResultRecord extends AudioPduHandler {
    public int commandCount;
    public int flags;
    private VersionPdu3 header;

    public ResultRecord() {
        this.header = new VersionPdu3();
    }

    @Override
    public final int parseData(ReceivingBuffer in, int offset) {
        return 0;
    }

    @Override
    public final int encode(GrowableByteBuffer out) {
        out.putShortLittleEndian(2, this.commandCount);
        out.putShortLittleEndian(4, this.flags);
        this.header.minorVersion = 6;
        this.header.majorVersion = 4;
        return this.header.encode(out);
    }
}
