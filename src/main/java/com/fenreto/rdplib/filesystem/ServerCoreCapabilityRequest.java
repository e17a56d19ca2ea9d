/*
 * Gives a core capability packet its own packet id and routes it to
 * FileSystemVirtualChannel.process; parsing and writing come from CoreCapabiltyPacket.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;

import java.io.IOException;

public class ServerCoreCapabilityRequest extends CoreCapabiltyPacket {
	@Override
	public int getPacketId() {
		return 21328;
	}

	@Override
	public void beProcessed(FileSystemVirtualChannel fileSystemVirtualChannel, ReceivingBuffer buffer, int offset)
			throws RdplibException, IOException, InterruptedException {
		fileSystemVirtualChannel.process(this);
	}
}
