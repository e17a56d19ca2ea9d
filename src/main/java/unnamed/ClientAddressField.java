/*
 * Command of type 11 that holds a client address record. write puts the record's value first and
 * then RtsCommand's part, passing the offset through both.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

import java.io.IOException;
import java.io.InputStream;

public final class ClientAddressField extends RtsCommand {

	private RecordBase address;
	
	public final int getType() {return 11;}
	
	public final int write(GrowableByteBuffer buffer, int offset)
	{
		offset = address.writeValue(buffer, offset);
		
		offset = super.write(buffer, offset);
		
		return offset;
	}
	
	public final void read(InputStream stream) throws IOException
	{
		/* type */
		int addrType = (int)BcDecoderFactory.readLittleEndian(stream, 4);
		
		// A 4-byte little-endian tag picks the record: 0 gives LengthCommand, 1 gives
		// TwoLongRecord, and any other value throws RpcException before a body is read.
		switch(addrType)
		{
		case 0:
			address = new LengthCommand();
			break;
		case 1:
			address = new TwoLongRecord();
			break;
		default:
			throw new RpcException(
					"Unknown client address type: " + addrType);
		}
		
		address.readFrom(stream);
	}
}
