/*
 * Close message from the server; beProcessed routes it to the channel's process overload for this
 * type.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

public class SoundClosePdu extends SoundPdu {
	

	public int getType() {
		return SNDC_CLOSE;
	}

	public void beProcessed(SoundVirtualChannel sink) throws RdplibException,
			IOException, InterruptedException {
		sink.process(this);
	}

	public int apply(SendingBuffer buf, int targetOffset) {
		throw new RuntimeException();
	}
	
	public int parse(ReceivingBuffer rx_buf, int targetOffset) {
		// The body is empty, so the offset comes back unchanged.
		int length=targetOffset;
		return length;
	}

}
