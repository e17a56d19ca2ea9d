/*
 * Parses a little-endian RemoteApp result message with ID 128. When the result code is nonzero, it
 * raises an RdplibException whose text explains the code and names the application.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

/**
 * This PDU is only received. read parses it, handle turns a nonzero result code into an
 * exception, and write always throws.
 */
public final class RemoteAppResultPdu extends BaseHandshakePdu {
    // The flags.
    private int flags;

    // The result code.
    private int resultCode;

    // The 32-bit value following the result code.
    private int sessionId;

    // The name of the remote application.
    private String appName;

    @Override
    public final int getId() {
        return 128;
    }

    @Override
    public final int write(GrowableByteBuffer writer) {
        throw new RuntimeException();
    }

    /**
     * Layout: flags at 0, result code at 2, a 32-bit value at 4, two skipped bytes, a 16-bit name
     * length at 10 and the name from 12. For a length of 10, the name is read over 10 bytes and
     * the method returns offset + 22.
     */
    @Override
    public final int read(ReceivingBuffer reader, int offset) {
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        flags = reader.buffer.getShort(offset) & 0xffff;
        offset += 2;
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        resultCode = reader.buffer.getShort(offset) & 0xffff;
        offset += 2;
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        sessionId = reader.buffer.getInt(offset);
        offset += 4 + 2; // Two bytes are skipped.
        reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
        int sessionIdLength = reader.buffer.getShort(offset) & 0xffff;
        offset += 2;
        // With a zero length, appName is not set here, and the message in handle shows it as
        // "null".
        if (sessionIdLength > 0) {
            appName = reader.getUnicodeString(offset, sessionIdLength);
            offset += sessionIdLength;
        }

        return offset;
    }

    /**
     * A result code of 0 returns normally. Codes not listed, such as 4, fall to the default text,
     * for example "Unrecognized RemoteApp result code 4".
     */
    @Override
    public final void handle(RailChannel channel) throws RdplibException {
        if (resultCode != 0) {
            StringBuilder builder = new StringBuilder();
            switch (resultCode) {
                case 1:
                    builder.append("The RemoteApp server is not monitoring the current input desktop.");
                    break;

                case 2:
                    builder.append("The RemoteApp request PDU was malformed.");
                    break;

                case 3:
                    builder.append("The requested RemoteApp application was blocked by policy from being launched on the server.");
                    break;

                case 5:
                    builder.append("The requested RemoteApp application or file path could not be found.");
                    break;

                case 6:
                    builder.append("The requested RemoteApp application failed to start because an unspecified error occurred on the server.");
                    break;

                case 7:
                    builder.append("The requested RemoteApp application failed to start because the remote session is locked.");
                    break;

                default:
                    builder.append("Unrecognized RemoteApp result code ").append(resultCode);
                    break;
            }

            builder.append(" Application name: ").append(appName);

            throw new RdplibException(builder.toString());
        }
    }
}
