/*
 * Carries one int as command type 5. write advances the offset by 4, stores the value, then defers
 * to RtsCommand.write; read takes 4 little-endian bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class IntegerField extends RtsCommand {

	public int value;
	
	public final int getType() {return 5;}
	
	public final int write(GrowableByteBuffer buffer, int offset)
	{
		offset += 4;
		
		buffer.putInt(offset, value);
		
		offset = super.write(buffer, offset);
		
		return offset;
	}
	
	public final void read(InputStream stream) throws IOException
	{
		value = (int)BcDecoderFactory.readLittleEndian(stream, 4);
	}
}
