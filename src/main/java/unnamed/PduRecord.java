package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class PduRecord {
	
	public abstract int getValue();
	
	/**
	 * Writes getValue() little-endian and returns offset+4.
	 */
	public int writeTo(GrowableByteBuffer buffer, int offset){
		
		IntHolder3 value = new IntHolder3();
		value.value = getValue();
		
		offset += 4;
		
		buffer.putIntLittleEndian(offset, value.value);
		
		return offset;
	}
	
	/**
	 * These defaults read nothing and leave the offset unchanged; subclasses override them when
	 * they carry data.
	 */
	public void readFrom(ControlChannelHandler receiver) throws RdplibException
	{
	}
	
	public int skipTo(ReceivingBuffer buffer, int offset){
		
		return offset;
	}
}
