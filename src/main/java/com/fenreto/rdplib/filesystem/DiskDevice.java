/*
 * Describes a shared disk to the client: type 8, the display name, and as device data the name in
 * ASCII followed by one zero byte; subclasses use mPath.
 */
package com.fenreto.rdplib.filesystem;

import java.io.UnsupportedEncodingException;

public abstract class DiskDevice extends Device {

	private final String mName;
	protected final String mPath;
	
	
	public DiskDevice(String path, String name) {
		mPath = path;
		mName = name;
	}
	
	@Override
	protected int getType() {
		return 8;
	}

	@Override
	protected String getName() {
		return mName;
	}

	@Override
	protected byte[] getData() {
		try {
			// Characters outside ASCII are replaced by the charset's substitute byte; a
			// three-letter name yields four bytes.
			byte[] nameBytes = mName.getBytes("ASCII");
			byte[] nameBytesWithTerminator = new byte[nameBytes.length + 1];
			
			System.arraycopy(nameBytes, 0, nameBytesWithTerminator, 0, nameBytes.length);

			nameBytesWithTerminator[nameBytesWithTerminator.length-1] = 0; //Null terminator
			
			return nameBytesWithTerminator;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}


	
}
