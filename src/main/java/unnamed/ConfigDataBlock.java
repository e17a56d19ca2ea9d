package unnamed;

/**
 * Encodes three 16-bit values (type, length, tag), a 16-bit value of 0x8001 and a 32-bit zero.
 */
public final class ConfigDataBlock extends ValueEncoder {
	private int tagValue = 0;
	private int lengthValue = 0;
	private int typeValue = 0;
	
	public ConfigDataBlock(int length, int type, int tag) {
		this.tagValue = tag;
		this.lengthValue = length;
		this.typeValue = type;
	}
	
	@Override
	public final int encode (GrowableByteBuffer buf, int index) {
		// Writing starts 2 bytes past index. For index 0, values go at 2, 4, 6, 8 and 12, and 12
		// is returned.
		int x = index + 2;
		buf.putShortLittleEndian(x, typeValue);
		x += 2;
		buf.putShortLittleEndian(x, lengthValue);
		x += 2;
		buf.putShortLittleEndian(x, tagValue);
		
		IntHolder4 id = new IntHolder4();
		id.value = 0x8001;
		x += 2;
		buf.putShortLittleEndian(x, id.value);
	    
		x += 4;
		buf.putIntLittleEndian(x, 0);
		return x;
	}
}
