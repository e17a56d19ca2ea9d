/*
 * Holds the 8-byte header that precedes each device-redirection capability set: a 16-bit type, a
 * 16-bit length that counts these 8 bytes, and a 32-bit version. parse reads it and apply writes
 * it back.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public class CapabilityHeader {

	public static final int CAP_GENERAL_TYPE		=0x0001; // GENERAL_CAPABILITY
	public static final int CAP_PRINTER_TYPE		=0x0002;
	public static final int CAP_PORT_TYPE			=0x0003;
	public static final int CAP_DRIVE_TYPE			=0x0004; // DRIVE_CAPABILITY
	public static final int CAP_SMARTCARD_TYPE		=0x0005;
	
    public static final int LENGTH = 8;

	public int mCapabilityLength;
	public int mCapabilityType;
	
	public int mVersion;
	
	
	/**
	 * Visits the fields in the reverse of parse's order, version first, and returns index plus 8,
	 * the same span as LENGTH.
	 */
	public  int apply(SendingBuffer buffer, int index) {
		index += 4;
		buffer.set32LsbFirst(index, mVersion); index += 2;
   		buffer.set16LsbFirst(index, mCapabilityLength); index += 2;
   		buffer.set16LsbFirst(index, mCapabilityType);
		return index;
	}

	
	/**
	 * Reads type, length and version in that order and returns index plus 8.
	 */
	public  int parse(ReceivingBuffer buffer, int index) {
		mCapabilityType 	= buffer.get16LsbFirst(index); index += 2; 
		mCapabilityLength 	= buffer.get16LsbFirst(index); index += 2; 
		mVersion    		= buffer.get32LsbFirst(index); index += 4; 
	    return index;
	}


}
