/*
 * Serializes a table of TaggedItems entries, each holding ContactUpdate items, into a
 * GrowableByteBuffer filled from the back. getLength does the writing and returns the total byte
 * count, and getType reports 3.
 */
package unnamed;

public final class EntryTable extends ProtocolHandler {
	@Override
	public final int getType() {
		return 3;
	}
	
	TaggedItems[] entries;
	public int count;		
	
	@Override
	public final int read(ReceivingBuffer bb, int offset) {
		throw new RuntimeException();
	}
	
	@Override
	public final int getLength(GrowableByteBuffer bb) {
		 // write from back
		 int length = 0;
		 // Entries and their items are walked last to first so that, after back filling, entry 0
		 // and item 0 come first on the wire.
		 for (int ie = entries.length - 1; ie >= 0; ie--) {
		 	TaggedItems entry = entries[ie];
            for (int ei = entry.items.length - 1; ei >= 0; ei--) {
                final ContactUpdate contact = entry.items[ei];

            	// Fields go in reverse of wire order: the optional pressure, orientation and zero
            	// block come before action, y, x, flags and pointerId, so a reader meets pointerId
            	// first and pressure last. Flag 4 gates pressure, which must lie in 0..65000, or
            	// RuntimeException is thrown.
            	if (0 != (contact.flags & 4)) {
            		if ((contact.pressure < 0) || (contact.pressure > 65000))
            			throw new RuntimeException();
            		UnsignedIntEncoder weight = new UnsignedIntEncoder(contact.pressure);
            		length = weight.encode(bb, length);
            	}

            	if (0 != (contact.flags & 2)) {
            		// Flag 2 gates orientation, which is accepted only in 0..359, so 360 throws.
            		if (contact.orientation < 0 || contact.orientation > 359)
    					throw new RuntimeException();
            		UnsignedIntEncoder angle = new UnsignedIntEncoder(contact.orientation);
            		length = angle.encode(bb, length);
            	}
            	
            	// Flag 1 emits four CompactSignedInt zeros; no contact values are used for this
            	// block.
            	if (0 != (contact.flags & 1)) {
            		CompactSignedInt encoder = new CompactSignedInt((byte) 0);
                	length = encoder.writeTo(bb, length);                		
            		encoder = new CompactSignedInt((byte) 0);
                	length = encoder.writeTo(bb, length);
            		encoder = new CompactSignedInt((byte) 0);
                	length = encoder.writeTo(bb, length);
            		encoder = new CompactSignedInt((byte) 0);
                	length = encoder.writeTo(bb, length);
            	}
            	       
        		UnsignedIntEncoder encoder = new UnsignedIntEncoder(contact.action);
            	length = encoder.encode(bb, length);

        		// The buffer fills from the back, so y goes in before x and x comes first on the wire.
        		VarIntEncoder var = new VarIntEncoder(contact.posY);
            	length = var.encode(bb, length);
        		var = new VarIntEncoder(contact.posX);
            	length = var.encode(bb, length);

            	// write compact flags field
        		CompactUnsignedInt compact = new CompactUnsignedInt(contact.flags);
        		length = compact.writeTo(bb, length);
            	
            	if (contact.pointerId > 255)
            		throw new RuntimeException();
            	// pointerId must fit one byte, so 300 throws. The byte goes at length + 1 and
            	// length then grows by one.
            	bb.putByte(length + 1, contact.pointerId);
        		length++;
            }

            	// On the wire each entry ends up led by its item count, then its total.
            	VarLongEncoder vleConfig =  new VarLongEncoder(entry.total);
            	length = vleConfig.encode(bb, length);
        		
        		CompactUnsignedInt compact = new CompactUnsignedInt(entry.items.length);
            	length = compact.writeTo(bb, length);
		 }
		 	        		
		// The entry count and then count are written last, so count leads the whole block.
		CompactUnsignedInt compact = new CompactUnsignedInt(entries.length);
        length = compact.writeTo(bb, length);
        
		UnsignedIntEncoder encoder = new UnsignedIntEncoder(count);
        length = encoder.encode(bb, length);
        
		return length;
	}

	@Override
	public final void apply(Options options) {
		throw new RuntimeException();		
	}
}
