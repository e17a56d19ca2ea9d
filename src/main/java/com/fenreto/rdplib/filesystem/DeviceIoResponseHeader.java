/*
 * Writes a device I/O reply header last field first: 32-bit I/O status, completion ID and device
 * ID, then a file-system header; from offset 0 the fields reach 12 before the header.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

/*
 * Device I/O response header
 */
public class DeviceIoResponseHeader {

	public static int apply(SendingBuffer buffer, int offset, int deviceId,
			int completionId, int ioStatus) {
		int newOffset = offset;
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, ioStatus);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, completionId);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, deviceId);
		FileSystemHeader header = new FileSystemHeader();
		header.mComponentId = 17522;
		header.mPacketId = 18755;
		newOffset = header.apply(buffer, newOffset);
		return newOffset;
	}

}
