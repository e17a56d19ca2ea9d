package unnamed;

public final class StringRecord extends PduRecord {
	
	public String text;

	/**
	 * Returns the kind of record.
	 * 
	 * @return The kind of record
	 */
	@Override
	public final int getKind() {
		
		return (1);
	
	}

	@Override
	public final int writeTo(GrowableByteBuffer buffer, int position) {
		
		// The text is written at position before the base class writes its own part.
		FixedStringWriter.write(buffer, text, position, true);
		return (super.writeTo(buffer, position));
	
	}


	@Override
	public final int readFrom(ReceivingBuffer buffer, int position) {
		
		// Reading this record always throws.
		throw (new RuntimeException(""));
	
	}

}
