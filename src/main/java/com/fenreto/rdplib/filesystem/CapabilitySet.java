/*
 * Maps a capability type from a parsed header to a new empty capability-set object, which then
 * parses its own body, writes itself and hands itself to the file-system channel for handling.
 * parse and apply both take a buffer position and return the position after their work.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

public abstract class CapabilitySet {

	/**
	 * Only the general set receives the header version. A type outside the five constants leaves
	 * capability null, and that null is returned for the caller to skip.
	 */
	public static CapabilitySet create(int capabiltyType, int version) throws RdplibException {
		CapabilitySet capability = null;
		
		switch(capabiltyType) {
		
			
			case CapabilityHeader.CAP_GENERAL_TYPE:
				GeneralCapabilitySet generalCapability = new GeneralCapabilitySet();
				generalCapability.mVersion = version;
				capability = generalCapability;
				break;
				
			case CapabilityHeader.CAP_PRINTER_TYPE:
				capability = new PrinterCapabilitySet();
				break;
				
			case CapabilityHeader.CAP_PORT_TYPE:
				capability = new PortCapabilitySet();
				break;	
				
			case CapabilityHeader.CAP_DRIVE_TYPE:
				capability = new DriveCapabilitySet();
				break;	
				
			case CapabilityHeader.CAP_SMARTCARD_TYPE:
				capability = new SmartcardCapabilitySet();
				break;	
		}		
			
		return capability;
	}
	
    public abstract int parse(ReceivingBuffer buffer, int index);
	public abstract int apply(SendingBuffer buffer, int index);
	public abstract int getType();
	public abstract void beProcessed(FileSystemVirtualChannel channel) throws RdplibException;
}
