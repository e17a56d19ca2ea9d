/*
 * Encodes an audio PDU carrying a session id and a fixed version of major 4, minor 12. Fields are
 * written back to front, so read from the front the layout is the minor version byte, the major
 * version short, then the session id short.
 */
package unnamed;

public final class CapsPacket extends AudioPduHandler
{
    private VersionPdu3 header = new VersionPdu3();
    int sessionId;

    @Override
    public final int encode(GrowableByteBuffer out) {
        // The session id sits 4 bytes in from the end. The returned 9 is the end-relative position
        // of the minor version byte.
        int pos = 4;
        out.putShortLittleEndian( pos, sessionId );
        header.minorVersion = 12;
        header.majorVersion = 4;
        VersionPdu3 version = header;
        pos+= 2;
        out.putShortLittleEndian( pos, version.majorVersion );
        pos+= 2;
        out.ensureCapacity( pos );
        out.buffer.put( out.buffer.capacity() - pos, (byte) version.minorVersion );
        return pos;
    }

    @Override
    public final int parseData(ReceivingBuffer in, int offset) {
        throw new RuntimeException();
    }
}
