/*
 * Relays P2pProvider callbacks onto a Handler's thread by posting one task per event: arrival,
 * update and departure each post their own Runnable, and a state change posts one only when its
 * code is 3. The tasks receive this handler, and StateNotifyTask reads its session field. A static
 * helper writes a marked record into a GrowableByteBuffer.
 */
package unnamed;

import android.os.Handler;

import com.fenreto.android.rdpclient.MainActivity;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

public final class P2pStateHandler implements P2pProvider.Listener 
{
	/**
	 * Both fields stay null after the no-argument constructor, so the callbacks need the
	 * two-argument one.
	 */
	ServerListFragment session;
	private Handler handler;		

	P2pStateHandler()
	{
	}

	// Writes the header, marker byte 112, the two values and marker byte 100; returns the new offset.
	public static int encodeRecord(GrowableByteBuffer buffer, int headerValue, int first, int second, int headerFlags)
	{
		int offset = MainActivity.P2pConnectTask.ErrorResult.writeLength(buffer, headerValue, headerFlags) + 1;
		buffer.ensureCapacity(offset);
		// Bytes are placed counting back from the end, at capacity - offset, e.g. offset 5 in a
		// 64-byte buffer is index 59.
		buffer.buffer.put(buffer.buffer.capacity() - offset, (byte) 112);
		offset += 2;
		buffer.putShortBigEndian(offset, first);
		offset += 2;
		buffer.putShortBigEndian(offset, second);
		offset += 1;
		buffer.ensureCapacity(offset);
		buffer.buffer.put(buffer.buffer.capacity() - offset, (byte) 100);
		return offset;
	}
	
	P2pStateHandler(ServerListFragment session, Handler handler)
	{
		this.session = session;
		this.handler = handler;
	}

	@Override
	public final void onServerArrived() {
		handler.post(new StateNotifyTask(this));
	}

	@Override
	public final void onServerUpdated() {
		handler.post(new ShutdownTask(this));
	}

	@Override
	public final void onServerDeparted() {
		handler.post(new ConnectionCloseTask(this));
	}

	@Override
	public final void onStateChanged2(P2pProvider.ConnectionState state) {
		// Any other state code is dropped without posting.
		if (state.code == 3) {
			handler.post(new P2pStateTask(this, state));
		}
	}
}
