/*
 * Builds the outgoing message that announces a list of devices; it is only sent, and parse throws.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.util.ArrayList;
import java.util.ListIterator;

/*
 * Device list announce
 */
public class DeviceListAnnounce extends FileSystemMessage {

	/**
	 * Devices in announce order; apply emits them in reverse.
	 */
	ArrayList<DeviceAnnounce> mDeviceAnnounceList = new ArrayList<DeviceAnnounce>();

	@Override
	public int getComponentId() {
		return 17522;
	}

	@Override
	public int getPacketId() {
		return 17473;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) throws RdplibException {
		throw new RuntimeException();
	}

	@Override
	public int apply(SendingBuffer buffer, int newOffset) {
		// Walks the iterator to the end and back so the last device is written first: with devices
		// A and B, B goes in, then A, then the 32-bit count 2, then the header.
		ListIterator<DeviceAnnounce> iter = mDeviceAnnounceList.listIterator();
		// apply in reverse
		while (iter.hasNext()) {
			iter.next();
		}
		while (iter.hasPrevious()) {
			DeviceAnnounce deviceAnnounce = iter.previous();
			newOffset = deviceAnnounce.apply(buffer, newOffset);
		}
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mDeviceAnnounceList.size());

		// apply header
		FileSystemHeader header = new FileSystemHeader();
		header.mComponentId = getComponentId();
		header.mPacketId = getPacketId();
		newOffset = header.apply(buffer, newOffset);

		return newOffset;
	}
}
