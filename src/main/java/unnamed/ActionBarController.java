package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

public final class ActionBarController implements StartStopListener {

	private SessionActivity activity;

	public ActionBarController() {
	}

	public ActionBarController(SessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void start() {
		if (!activity.fullscreenMode) {
			activity.getActionBar().show();
		}
	}

	@Override
	public final void stop() {
		if (!activity.fullscreenMode) {
			activity.getActionBar().hide();
		}
	}

	// writes five bytes backwards from the end of the buffer
	public static int writeTrailerFlags(GrowableByteBuffer buf) {
		int index = 0;
		buf.ensureCapacity(index + Byte.BYTES);
		buf.buffer.put(
				buf.buffer.capacity() - ++index,
				(byte) 0x00);

		buf.ensureCapacity(index + Byte.BYTES);
		buf.buffer.put(
				buf.buffer.capacity() - ++index,
				(byte) 0x01);

		buf.ensureCapacity(index + Byte.BYTES);
		buf.buffer.put(
				buf.buffer.capacity() - ++index,
				(byte) 0x00);

		buf.ensureCapacity(index + Byte.BYTES);
		buf.buffer.put(
				buf.buffer.capacity() - ++index,
				(byte) 0x01);

		int header = 4;
		buf.ensureCapacity(index + Byte.BYTES);
		buf.buffer.put(
				buf.buffer.capacity() - ++index,
				(byte) header);

		return index;
	}
}
