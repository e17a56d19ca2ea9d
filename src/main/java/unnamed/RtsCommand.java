/*
 * Base type for RTS commands. create maps a type number from 0 to 14 to a new command object and
 * rejects any other number with RpcException. Each subclass supplies its type and how it reads its
 * body from a stream.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

import java.io.IOException;
import java.io.InputStream;

public abstract class RtsCommand
{   
    public static RtsCommand create(int cmdType) throws RpcException {
        switch (cmdType) {
        case 0: return new IntRecord2();
        case 1: return new FlowControlAckCommand(); 
        case 2: return new Int32Element();
        case 3: return new ConnectionIdCommand();
        case 4: return new ChannelLifetimeField();
        case 5: return new IntegerField();
        case 6: return new VersionPdu2();
        case 7: return new EmptyCommand();
        case 8: return new LengthPrefixedBlock2();
        case 9: return new NineByteEntry();
        case 10: return new HeaderWriter();
        case 11: return new ClientAddressField();
        case 12: return new UuidField();
        case 13: return new DestinationCommand();
        case 14: return new TypeFourteenRecord(); 
        default: throw new RpcException("Unknown RTS command type: " + cmdType);
        }
    }
       
    /**
     * Writes getType() as a 4-byte little-endian int ending at off + 4 from the buffer end, and
     * returns that as the new offset.
     */
    public int write(GrowableByteBuffer bcw, int off) {
        int off2 = off + 4; bcw.putInt(off2, getType());
        return off2;
    }


    public abstract int getType();

    public abstract void read(InputStream in) throws IOException;

}
