package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * An RC_CTL record: a 4-byte type (getValue) followed by the record's body.
 */
public abstract class PduRecord {
	
	public abstract int getValue();
	
	/**
	 * Writes getValue() little-endian in front of offset and returns offset+4. Subclasses write
	 * their body first and pass the offset past it.
	 */
	public int write(GrowableByteBuffer buffer, int offset){
		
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
	public void dispatch(ControlChannelHandler receiver) throws RdplibException
	{
	}
	
	public int read(ReceivingBuffer buffer, int offset){
		
		return offset;
	}
}
