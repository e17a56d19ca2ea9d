/*
 * A shared singleton that encodes a fixed RtsHeader. The constructor presets its header bytes and
 * lengths, and each encodeTo sets the primary length to 20 and writes from offset 0.
 */
package unnamed;

public final class DefaultEncoder implements Encodable {
    public static final DefaultEncoder DEFAULT = new DefaultEncoder();
    private RtsHeader settings = new RtsHeader();

    DefaultEncoder() {
        super();
        settings.headerByte0 = 5;
        settings.headerByte1 = 0;
        settings.headerByte2 = 20;
        settings.headerByte3 = 3;
        settings.secondaryLength = 0;
        settings.dataLength = 0;
        settings.attributeLength = 1;
        settings.trailerLength = 0;
    }

    @Override
    public final int encodeTo(GrowableByteBuffer bytewriter) {
        settings.primaryLength = 20;
        return settings.writeTo(bytewriter, 0);
    }
}
