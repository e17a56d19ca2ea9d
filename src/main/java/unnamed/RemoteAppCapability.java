/*
 * Converts a TS_RAIL_CAPS capability set to and from a 32-bit little-endian flags word, where bit
 * 0 is supportsRemoteApp and bit 1 is extendedFlag. process records that the set arrived and
 * checks it only when the layer has remoteAppLimits.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

/**
 * TS_RAIL_CAPS
 */

public final class RemoteAppCapability extends LayerHandler2
{
	/**
	 * If true the server supports Remote Applications
	 */
	public boolean supportsRemoteApp;
	
	/**
	 * If true the server supports extended capabilities
	 */
	public boolean extendedFlag;
	
	@Override
	public final int encode(GrowableByteBuffer verWriter, int pos) 
	{
		// Build TS_RAIL_CAPS object
		int flags = 0;
		flags |= supportsRemoteApp ? 0x00000001 : 0;
		flags |= extendedFlag      ? 0x00000002 : 0;
		// The offset moves forward by four before the write, so the flags go at pos + 4 and that
		// offset is returned.
		pos += 4;
		verWriter.putIntLittleEndian(pos, flags);
		
		return pos;
	}
	
	@Override
	public final int decode(ReceivingBuffer buf, int pos, int length)
	{
		buf.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int flags = buf.buffer.getInt(pos);
		pos += 4;
		
		supportsRemoteApp = 0x00000001 == (flags & 0x00000001);
		extendedFlag      = 0x00000002 == (flags & 0x00000002);
		
		return pos;
	}

	@Override
	public final void process(RdpLayer layer) throws RdplibException 
	{
		layer.remoteAppCapsReceived = true;

		// Without remoteAppLimits the flags are only recorded and a missing RemoteApp bit is not
		// an error.
		if (null != layer.remoteAppLimits)
		{
			if (!supportsRemoteApp)
			{
				throw new RdplibException("The server does not support RemoteApp");
			}
			
			// Extended mode stays on only if it was already on and the server set bit 1; it is
			// never switched on here.
			layer.remoteAppLimits.extendedMode = layer.remoteAppLimits.extendedMode && extendedFlag;
		}
	}
	
	@Override
	public final int getType()
	{
		// Capability set type
		return 23;
	}
}
