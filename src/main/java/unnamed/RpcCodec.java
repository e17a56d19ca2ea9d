/*
 * Contract for objects that write themselves to and read themselves from an RpcBuffer.
 */
package unnamed;

import com.fenreto.rpc.RpcException;

public interface RpcCodec {
	void write(RpcBuffer buf);
	void read(RpcBuffer buf) throws RpcException;
}
