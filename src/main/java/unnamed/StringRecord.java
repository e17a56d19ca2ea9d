package unnamed;

public final class StringRecord extends PduRecord {
	
	public String text;

	/**
	 * Returns the kind of record.
	 * 
	 * @return The kind of record
	 */
	@Override
	public final int getValue() {
		
		return (1);
	
	}

	@Override
	public final int write(GrowableByteBuffer buffer, int position) {
		
		// The text is written at position before the base class writes its own part.
		return (super.write(buffer, FixedStringWriter.writeUnicodeString(buffer, text, position, true)));
	
	}


	@Override
	public final int read(ReceivingBuffer buffer, int position) {
		
		// Reading this record always throws.
		throw (new RuntimeException(""));
	
	}

}
