/*
 * Control message whose encoding is the fixed Unicode XML command that starts remote control,
 * written at offset 0. clone and newInstance each return a new instance, since the class holds no
 * state.
 */
package unnamed;

public final class RequestControlCommand extends ControlMessage {
	@Override
	public final Object clone() {
		return new RequestControlCommand();
	}

	@Override
	public final ControlMessage newInstance() {
		return new RequestControlCommand();
	}

	@Override
	public final int write(GrowableByteBuffer buffer) {
		return FixedStringWriter.writeUnicodeString(buffer, "<RCCOMMAND NAME=\"REMOTECTRLSTART\"/>", 0, true);
	}
}
