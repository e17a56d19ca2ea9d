/*
 * Reads a control action and a cookie from a received buffer and, for action 1, sends the cookie
 * back to the server. readFrom reads a 16-bit action and a 32-bit cookie, both little-endian, and
 * moves the shared offset[0] forward by 6. applyTo sends a PDU only while the layer is RUNNING,
 * and does nothing for any other action.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class ControlCapability extends BaseCapability {
	private int controlAction;
	private int controlCookie;

	@Override
	public final void readFrom(ReceivingBuffer reader, int[] offset) {
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The & 0xFFFF mask keeps the action unsigned, in the range 0 to 65535.
		controlAction = reader.buffer.getShort(offset[0]) & 0xFFFF;
		offset[0] = offset[0] + 2;
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		controlCookie = reader.buffer.getInt(offset[0]);
		offset[0] = offset[0] + 4;
	}

	@Override
	public final void applyTo(RdpLayer layer) {
		
		switch(controlAction) {
		
		case 1 : {
			
			final int cookie = controlCookie;
			
			if (RdpLayer.State.RUNNING == layer.state) {  
                GrowableByteBuffer rdpBuffer = new GrowableByteBuffer(128);
                rdpBuffer.putIntLittleEndian(4, cookie);
                layer.sendPdu(rdpBuffer, 4, 4,
                        56, 0);
            }
			
		}
		case 0 : break;
		default :
		}
	}
}
