/*
 * Carries a version pair and a client id. parse reads major, minor and id forward from index.
 * apply writes them in the reverse order and then adds the FileSystemHeader with this message's
 * component and packet ids. beProcessed passes the message to the channel's process overload.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class ClientIdConfirm extends FileSystemMessage {

	public static final int RDP_CLIENT_50 = 0x0002;
	public static final int RDP_CLIENT_51 = 0x0005;
	public static final int RDP_CLIENT_52 = 0x000a;
	public static final int RDP_CLIENT_60_61 = 0x000c;
	
	public int mVersionMajor;
	public int mVersionMinor;
	
	public int mClientId;

	@Override
	public int getComponentId() {
		return 0x4472;
	}

	@Override
	public int getPacketId() {
		return 0x4343;
	}


	@Override
	public int parse(ReceivingBuffer buffer, int index) throws RdplibException {
		mVersionMajor = buffer.get16LsbFirst(index); index += 2;
		mVersionMinor = buffer.get16LsbFirst(index); index += 2;
		mClientId     = buffer.get32LsbFirst(index); index += 4;
		
		return index;
	}

	/**
	 * Starting at i, the three fields cover i to i+8, and header.apply continues from i+8 and sets
	 * the final index.
	 */
	@Override
	public int apply(SendingBuffer buffer, int index) {
		index +=4;
		buffer.set32LsbFirst(index, mClientId); index += 2;
		buffer.set16LsbFirst(index, mVersionMinor); index += 2;
		buffer.set16LsbFirst(index, mVersionMajor);
		FileSystemHeader header = new FileSystemHeader();
		header.mComponentId = getComponentId();
		header.mPacketId = getPacketId();
		index = header.apply(buffer, index);
		return index;
	}

	/**
	 * The buffer and index arguments are unused because parse has already filled the fields.
	 */
	@Override
	public void beProcessed(FileSystemVirtualChannel channel, ReceivingBuffer buffer, int index) throws RdplibException, IOException, InterruptedException {
		channel.process(this);
	}

	
}
