package unnamed;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.UnsupportedEncodingException;

/**
 * 
 * Writes ASCII strings to a dynamically-sized buffer.
 *
 */
public final class PacketStringWriter implements P2pProvider.Listener {

	public PacketStringWriter() {
	}

	public PacketStringWriter(App app) {
		this.app = app;
	}

	private App app;

	// Writes a zero byte after the offset, then the string bytes.
	// Returns the new position.
	public static int writeAsciiString(GrowableByteBuffer writer, String text,
			int offset) {
		byte[] data;
		try {
			// A named charset forces handling of the checked exception; ASCII is always supported,
			// so the exception is rethrown unchecked.
			data = text.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			// Shouldn't happen.
			throw new RuntimeException(e);
		}
		// offset is advanced before each write. For example, offset 10 with "abc" returns 14.
		offset++;
		writer.putByte(offset, 0);
		offset += data.length;
		writer.putBytes(offset, data);
		return offset;
	}

	// Writes at most 7 bytes of the string into an 8-byte field.
	// Returns the end position of the field.
	public static int writeFixedString(GrowableByteBuffer writer, String text,
			int offset) {
		offset += 8;
		byte[] data;
		try {
			data = text.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			// Shouldn't happen.
			throw new RuntimeException(e);
		}
		// Text longer than 7 bytes is cut to 7. The return is always offset + 8, whatever the
		// length.
		int n = Math.min(7, data.length);
		// Write string at trailing end of buffer.
		writer.putByte(offset - n, 0);
		writer.putBytes(offset, data, 0, n);
		return offset;
	}

	@Override
	public final void onServerArrived() {
	}

	@Override
	public final void onServerDeparted() {
	}

	@Override
	public final void onServerUpdated() {
	}

	@Override
	public final void onStateChanged2(P2pProvider.ConnectionState state) {

		// The state is stored under the app's listener lock so that readers holding the same lock
		// see it consistently.
		synchronized (App.getListenerLock(app)) {
			App.setP2pListener(app, state);
		}

	}

}
