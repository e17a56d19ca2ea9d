/*
 * Base for capability-exchange packets. parse reads a 16-bit count and 2 padding bytes. It then
 * reads each set's header, builds known types through CapabilitySet.create and skips unknown ones
 * by their declared length. apply writes the sets in reverse array order, then the padding and
 * count, then the FileSystemHeader, whose packet id comes from the subclass.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.util.ArrayList;
import java.util.List;

public abstract class CoreCapabiltyPacket extends FileSystemMessage {
	

	CapabilitySet[] mCapabilities;
	
	public CoreCapabiltyPacket() {
		
	}

	@Override
	public int getComponentId() {
		return 0x4472;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int index)	throws RdplibException {
		
		int numCapabilities = buffer.get16LsbFirst(index); 
		index += 2; //numCapabilities
		index += 2; //padding
		
		List<CapabilitySet> capabilities = new ArrayList<CapabilitySet>(numCapabilities);
		
		for (int i = 0; i < numCapabilities; i++) {

			CapabilityHeader header = new CapabilityHeader();
			index = header.parse(buffer, index);
			// A declared length below 8 would move index backward or leave it still. The loop
			// stops there and keeps the sets already read.
			if (header.mCapabilityLength < CapabilityHeader.LENGTH) {
				break;
			}
			CapabilitySet capability = CapabilitySet.create(header.mCapabilityType, header.mVersion);
			if (capability != null) {
				// The returned index is ignored. The jump below uses the declared length, so a set
				// with length 20 always moves past 12 body bytes, however much of them the set
				// reads.
				capability.parse(buffer, index);
				capabilities.add(capability);
			}
			index += header.mCapabilityLength - CapabilityHeader.LENGTH; //go to the start of the next capability
		}
		
		mCapabilities = capabilities.toArray(new CapabilitySet[capabilities.size()]);
		
		return index;
	}
	
	@Override
	public int apply(SendingBuffer buffer, int index) {
		// mCapabilities must be set, by parse or directly, before apply. Otherwise this loop
		// throws NullPointerException.
		for (int i = mCapabilities.length - 1; i >= 0; i--) {
			index = mCapabilities[i].apply(buffer, index);
		}
		
		index += 2; //padding
		index += 2; //numCapabilities
		buffer.set16LsbFirst(index, mCapabilities.length);
		
  		FileSystemHeader header = new FileSystemHeader();
		header.mComponentId = getComponentId();
		header.mPacketId = getPacketId();
		index = header.apply(buffer, index);
		return index;
	}



}
