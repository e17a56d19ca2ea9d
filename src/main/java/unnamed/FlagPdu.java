package unnamed;

public final class FlagPdu extends ProtocolHandler {
    @Override
    public final int getType() {
        return 4;
    }

    @Override
    public final int getLength(GrowableByteBuffer buffer) {
        return 0;
    }

    @Override
    public final int read(ReceivingBuffer buffer, final int offset) {
        // Consumes no bytes, so the offset comes back unchanged. Receiving this PDU only marks the
        // options as suspended.
        return offset;
    }

    @Override
    public final void apply(Options options) {
        options.closed = true;
    }
}
