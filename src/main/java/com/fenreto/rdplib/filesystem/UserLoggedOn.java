/*
 * Receive-only core capability packet with no body: parse returns the offset unchanged, apply
 * always throws, and beProcessed passes the packet to FileSystemVirtualChannel.process. It
 * overrides the component and packet ids it would otherwise inherit from CoreCapabiltyPacket.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class UserLoggedOn extends CoreCapabiltyPacket {
	@Override
	public int getComponentId() {
		return 17522;
	}

	@Override
	public int getPacketId() {
		return 21836;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) throws RdplibException {
		int newOffset = offset;

		return newOffset;
	}

	@Override
	public int apply(SendingBuffer buffer, int offset) {
		throw new RuntimeException();
	}

	@Override
	public void beProcessed(FileSystemVirtualChannel fileSystemVirtualChannel, ReceivingBuffer buffer, int offset)
			throws RdplibException, IOException, InterruptedException {
		fileSystemVirtualChannel.process(this);
	}

}
