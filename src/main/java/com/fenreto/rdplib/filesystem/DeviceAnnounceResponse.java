/*
 * Parses the client's 8-byte reply to a device announce, a device id followed by a result code,
 * and passes itself to the channel for handling. The message can only be received: apply throws.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class DeviceAnnounceResponse extends FileSystemMessage {
	int mDeviceId;
	int mResultCode;
	
	@Override
	public int getComponentId() {
		// Component and packet ids identify this message in the channel's header.
		return 0x4472;
	}

	@Override
	public int getPacketId() {
		return 0x6472;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) throws RdplibException {
		int paramOffset = offset;
		// Reads forward from offset, so the reply takes up 8 bytes from offset.
		mDeviceId = buffer.get32LsbFirst(paramOffset);
		paramOffset += 4;
		mResultCode = buffer.get32LsbFirst(paramOffset);
		paramOffset += 4;
		return paramOffset;
	}

	@Override
	public int apply(SendingBuffer buffer, int offset) {
		throw new RuntimeException();
	}

	@Override
	public void beProcessed(FileSystemVirtualChannel fileSystemVirtualChannel,
			ReceivingBuffer buffer, int offset) throws RdplibException,
			IOException, InterruptedException {
		// Double dispatch: the channel's own overload for this type decides what the result code
		// means.
		fileSystemVirtualChannel.process(this);
	}

}
