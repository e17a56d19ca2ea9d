/*
 * Reads a versioned logon record: a version that must be 1, a skipped size, the session id, the
 * domain and user name byte counts, 558 padding bytes, and then the two strings themselves.
 */
package com.fenreto.rdplib;

public class LogonInfoVersion2
{
	public static final int SAVE_SESSION_PDU_VERSION_ONE = 0x0001;
	
	String mDomain = "";
	String mUserName = "";
	int mSessionId = 0;
	
	public int Extract(ReceivingBuffer buffer,int offset) throws RdplibException
	{
		int new_offset = offset;
		
		int version = buffer.get16LsbFirst(new_offset);
		new_offset += 2;
		if(SAVE_SESSION_PDU_VERSION_ONE != version) {
			throw new RdplibException("TS_LOGON_INFO_VERSION_2 structure reveived with unsupported version: " + version);
		}

		// size field, not checked
		new_offset += 4;

		mSessionId = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		
		int cbDomain = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		
		int cbUserName = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		
		// Both counts are checked before any string is read, capping the domain at 52 bytes and
		// the user name at 512. An out-of-range count throws.
		if (cbDomain < 0 || cbDomain > 52) {
			throw new RdplibException("TS_LOGON_INFO_VERSION_2 structure has incorrect domain length: " + cbDomain);
		}
		if (cbUserName < 0 || cbUserName > 512) {
			throw new RdplibException("TS_LOGON_INFO_VERSION_2 structure has incorrect user name length: " + cbUserName);
		}
		
		// padding
		new_offset += (18 * 31);
		
		// Two bytes are left out of each count, so counts of 0..2 give an empty string.
		if (cbDomain > 2) {			
			mDomain = buffer.getUnicodeString(new_offset,cbDomain - 2);			
		}
		else {
			mDomain = "";
		}
		
		// Unlike the fixed layout of LogonInfo, the offset moves by the actual count, so the
		// record spans 576 + cbDomain + cbUserName bytes.
		new_offset += cbDomain;
		
		if (cbUserName > 2) {
			mUserName = buffer.getUnicodeString(new_offset, cbUserName - 2);
		}				
		else {
			mUserName = "";
		}
		
		new_offset += cbUserName;
			
		return new_offset;
	}		

}
