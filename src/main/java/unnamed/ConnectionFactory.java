package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.SessionActivity;

public final class ConnectionFactory implements ChannelFactory {

    private SessionActivity activity;

    public ConnectionFactory() {
    }

    public ConnectionFactory(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RdpChannel createChannel(RdpClientEngine2 connection) {
        return new SocketTransport(SessionActivity.getSessionParameters(activity).mConnectionTimeout,
                new ConnectionListener((ConnectivityManager) activity.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)),
                connection.addresses);
    }

    // writes a big-endian length at pos + 2, then two bytes backwards from the buffer end
    public static int writeHeaderBytes(GrowableByteBuffer buf, int pos,
            int channelId) {
        pos += Short.BYTES;
        buf.putShortBigEndian(pos, channelId + 4);

        int header = 3;
        buf.ensureCapacity(pos += Byte.BYTES);
        buf.buffer.put(
                buf.buffer.capacity() - pos,
                (byte) 0);
        buf.ensureCapacity(pos += Byte.BYTES);
        buf.buffer.put(
                buf.buffer.capacity() - pos,
                (byte) header);

        return pos;
    }
}
