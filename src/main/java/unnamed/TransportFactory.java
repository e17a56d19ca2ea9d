/*
 * Builds the session's transport. createChannel reads the Tsg address, domain, user name, password
 * and timeout from the activity, then wires them into a TsgTransportLayer. That layer also gets a
 * network listener, the certificate manager, an engine marker and an error handler tied back to
 * this factory.
 */
package unnamed;

import android.net.ConnectivityManager;

import com.fenreto.android.rdpclient.SessionActivity;

public final class TransportFactory implements ChannelFactory {
	SessionActivity activity;

	/**
	 * Leaves activity null, yet both createChannel and the dialog task of ConnectionErrorHandler
	 * read it.
	 */
	public TransportFactory() {
	}

	public static int encodeFixedPacket(GrowableByteBuffer bb, int startOffset) {
		int offset = startOffset + 4;
		bb.putIntLittleEndian(offset, 0);
		offset += 4;
		bb.putIntLittleEndian(offset, 11);
		// From startOffset 0 the ints land at 4 and 8, and the header gets type 49154 and length
		// 8.
		return PacketHeaderWriter.writeHeader(bb, offset, 49154, offset - startOffset);
	}

	public TransportFactory(SessionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final RdpChannel createChannel(RdpClientEngine2 clientEngine) {
		return new TsgTransportLayer(
				SessionActivity.getSessionParameters(activity).mTsgAddress, SessionActivity.getSessionParameters(activity).mTsgDomain,
				SessionActivity.getSessionParameters(activity).mTsgUserName, SessionActivity.getTsgPassword(activity),
				clientEngine.addresses,
				"ANDROID",
				SessionActivity.getSessionParameters(activity).mConnectionTimeout,
				new ConnectionListener((ConnectivityManager)activity.getApplicationContext().getSystemService(SessionActivity.CONNECTIVITY_SERVICE)),
				SessionActivity.getCertificateManager(activity),
				clientEngine.new Marker(),
				new ConnectionErrorHandler(this));
	}
}
