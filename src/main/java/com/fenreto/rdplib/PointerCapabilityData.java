package com.fenreto.rdplib;

public class PointerCapabilityData extends CapabilityData {
	public int pointerCacheSize = 0;
	public int colorPointerCacheSize = 0;
	public int colorPointerFlag = 0;

	public int apply(SendingBuffer buffer, int offset) {
		int new_offset = offset;

		// pointerCacheSize is written only when it is non-zero
		if (pointerCacheSize > 0) {
			new_offset += 2;
			buffer.set16LsbFirst(new_offset, pointerCacheSize);
		}
			
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, colorPointerCacheSize);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, colorPointerFlag);

		return new_offset;
	}

	public int parse(ReceivingBuffer buffer, int offset, int length) {
		int new_offset = offset;
		
	    // colorPointerFlag (2 bytes): A 16-bit, unsigned integer. A pointer color capability.
		colorPointerFlag = buffer.get16LsbFirst(new_offset);
		new_offset += 2;
		
		// colorPointerCacheSize (2 bytes): A 16-bit unsigned integer. The size of the color pointer cache
		colorPointerCacheSize = buffer.get16LsbFirst(new_offset);
		new_offset += 2;
		
		// pointerCacheSize (2 bytes): a 16-bit unsigned integer. The size (in pointer entries) of the pointer cache.
		// It is read only when at least two bytes of the capability remain.
		if (length - (new_offset - offset) >= 2) {
			pointerCacheSize = buffer.get16LsbFirst(new_offset);
			new_offset += 2;
		}
		
		return new_offset;
	}

	public int getType() {
		return 8;
	}

	public void beProcessed(RdpLayer rdpLayer) {
		rdpLayer.processServerCapabilityData(this);
	}
}
