/*
 * Registers a static virtual channel named "cliprdr" with fixed option flags. Complete incoming
 * messages reach processFullMessage, which takes no action on them, so the channel only exists on
 * the connection.
 */
package com.fenreto.rdplib.clipboard;

import com.fenreto.rdplib.NativeCompressionEngine;
import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.StaticVirtualChannel;

public class ClipboardVirtualChannel extends StaticVirtualChannel {

	/**
	 * Both collaborators are passed unchanged to the base channel.
	 */
	public ClipboardVirtualChannel(RdpLayer rdpLayer, NativeCompressionEngine compressionEngine) {
		super(rdpLayer, compressionEngine);
	}

	@Override
	protected void processFullMessage(ReceivingBuffer buffer,int index,int dataLength) throws RdplibException {
		
		}

	@Override
	public String getName() {
		
		return "cliprdr";
	}

	@Override
	public int getOptions() {
		// channel option flags
		return 0xC0A00000;
	}

}
