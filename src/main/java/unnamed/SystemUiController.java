package unnamed;

import com.fenreto.android.rdpclient.MainActivity;
import com.fenreto.android.rdpclient.SessionActivity;

/**
 * The no-argument constructor leaves screen null, so the visibility methods need the other
 * constructor first.
 */
public final class SystemUiController implements InputHelper {
    SessionActivity screen;

    public SystemUiController() {
    }

    public SystemUiController(SessionActivity screen) {
        this.screen = screen;
        screen.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
    }

    @Override
    public final void onSystemUiVisibilityPending() {
        // Hiding is posted to the handler only while a hide is pending on the activity.
        if (screen.systemUiPending) {
            screen.viewHolder.handler.post(new HideSystemUiTask(this));
        }
    }

    @Override
    public final void showSystemUi() {
        // Zero clears every visibility flag, so the system bars show again.
        screen.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    public static int writeHeader(GrowableByteBuffer writer, int streamId, int totalLength) {
        // The +4 reserves the four bytes of the big-endian int written next.
        int offset = MainActivity.P2pConnectTask.ErrorResult.writeLength(writer, streamId, totalLength) + 4;
        // ASCII "Duca"
        writer.putIntBigEndian(offset, 0x44756361);
        // Here index counts bytes back from the buffer's end: each put goes to capacity - index,
        // so ensureCapacity must precede it.
        int index = offset;

        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 192);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 1);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 16);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 8);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);
        // Skips two bytes for the short written at that position.
        index = index + 2;
        // The value is the length with the top bit set. For example, index - streamId = 20 and
        // totalLength = 100 give 118 | 0x8000 = 0x8076.
        writer.putShortBigEndian(index, index - streamId + totalLength - 2 | 0x8000);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 1);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 124);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 20);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 5);
        index = index + 1;
        writer.ensureCapacity(index);
        writer.buffer.put(writer.buffer.capacity() - index, (byte) 0);

        // The returned index is the total number of bytes written, counted from the end.
        return index;
    }

    /**
     * Skips a fixed 22 bytes, plus one more when the byte at offset + 21 has its high bit set. A
     * byte of 0x85 returns offset + 23.
     */
    public static int skipField(ReceivingBuffer reader, int offset) {
        int value = (int) (reader.buffer.get(offset + 21) & 255);
        offset = offset + 22;
        if ((value & 0x80) != 0) {
            offset = offset + 1;
        }
        return offset;
    }
}
