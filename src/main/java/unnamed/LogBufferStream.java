package unnamed;

/** Output stream that collects bytes in a buffer and discards them on flush. */
public final class LogBufferStream extends LoggingOutputStream {
	public LogBufferStream(String charsetName) {
        super(charsetName);
	}

	@Override
	public final void write(int b) {
		// Bytes accumulate until flush, so a stream that is never flushed keeps growing.
		buffer.write(b);
	}

	@Override
	public final void flush() {
		byte[] array = buffer.toByteArray();
		buffer.reset();
	}
}
