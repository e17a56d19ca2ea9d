/*
 * Holds a version pair and a client id parsed from an incoming 8-byte message body, and passes
 * itself to FileSystemVirtualChannel.process for handling. The message is receive-only: parse
 * fills the fields, while apply always throws a RuntimeException.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class ServerAnounceRequest extends FileSystemMessage {
	public static final int W2K = 2;
	public static final int XP = 5;
	public static final int XP_SP3 = 6;
	public static final int W2K3_SP2 = 10;
	public static final int VISTA_AND_WIN7 = 12;

	public int mVersionMajor, mVersionMinor;
	public int mClientId;

	@Override
	public int getComponentId() {
		return 17522;
	}

	@Override
	public int getPacketId() {
		return 18798;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) throws RdplibException {
		// Reads the major and minor versions as 16-bit little-endian values, then the 32-bit
		// client id, so the returned offset is offset + 8.
		int newOffset = offset;

		mVersionMajor = buffer.get16LsbFirst(newOffset);
		newOffset += 2;
		mVersionMinor = buffer.get16LsbFirst(newOffset);
		newOffset += 2;
		mClientId = buffer.get32LsbFirst(newOffset);
		newOffset += 4;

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
