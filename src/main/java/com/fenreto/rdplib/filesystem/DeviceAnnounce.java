/*
 * Holds a device's type, id, preferred DOS name and extra data, and writes them into a sending
 * buffer for the device announce. Offsets count back from the buffer's end, so each field's size
 * is added before the field is stored. The data goes in first, and the device type, at the largest
 * offset, sits first in the message.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class DeviceAnnounce {
	public int mDeviceType;
	public int mDeviceId;
	String mPreferredDosName;
	byte[] mDeviceData;
	
	public int apply(SendingBuffer buffer, int offset) {
		int paramOffset = offset;
		// Data bytes, followed by its 32-bit length. If mDeviceData is empty, only the length
		// field, holding 0, takes up space.
		paramOffset += mDeviceData.length;
		buffer.setByteArray(paramOffset, mDeviceData);
		paramOffset += 4;
		buffer.set32LsbFirst(paramOffset, mDeviceData.length);
		
		
		byte[] preferredDosName;
		try {
			// The name is encoded as ASCII. A missing charset is rethrown unchecked, so apply
			// declares no checked exception.
			preferredDosName = mPreferredDosName.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		
		paramOffset += 8;
		// The name takes up a fixed 8 bytes. Longer names are cut to 8, and for shorter ones only
		// the name's bytes are written into the field.
		buffer.setByteArray(paramOffset, preferredDosName, 0, Math.min(8,preferredDosName.length));
		paramOffset += 4;
		buffer.set32LsbFirst(paramOffset, mDeviceId);
		paramOffset += 4;
		buffer.set32LsbFirst(paramOffset, mDeviceType);
		return paramOffset;
	}
}
