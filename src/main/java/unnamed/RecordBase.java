/*
 * Base for records that read themselves from a stream and write their getValue() int by advancing
 * the offset by 4 and returning it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class RecordBase {

	public int writeValue(GrowableByteBuffer buffer, int offset)
	{
		int value = getValue();
		
		offset += 4;
		
		buffer.putInt(offset, value);
		
		return offset;
	}
	
	public abstract void readFrom(InputStream stream) throws IOException;
	public abstract int getValue();
}
