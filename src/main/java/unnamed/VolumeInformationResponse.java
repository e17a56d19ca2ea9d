package unnamed;

/**
 * Reply to a set-volume-information request: the 4-byte Length that the request carried.
 */
public final class VolumeInformationResponse extends ZeroPadding2 {
    int value;

    @Override
    public final int writePadding(GrowableByteBuffer buffer) {
        buffer.putIntLittleEndian(4, value);
        return 4;
    }
}
