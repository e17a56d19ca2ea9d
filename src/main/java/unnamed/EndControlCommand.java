/*
 * Control message whose encoding is the fixed Unicode XML command that ends remote control,
 * written at offset 0.
 */
package unnamed;

public final class EndControlCommand extends ControlMessage {
	/**
	 * The class holds no state, so clone and newInstance both just build a new instance.
	 */
	@Override
	public final Object clone() {
		return new EndControlCommand();
	}

	@Override
	public final ControlMessage newInstance() {
		return new EndControlCommand();
	}

	@Override
	public final int write(GrowableByteBuffer buffer) {
		return FixedStringWriter.writeUnicodeString(buffer,
				"<RCCOMMAND NAME=\"REMOTECTRLEND\"/>",
				0, true);
	}
}
