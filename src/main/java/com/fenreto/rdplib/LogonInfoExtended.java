package com.fenreto.rdplib;

/*
Cbdata 	2 bytes 	The size of the Cbfield and Fieldspresent fields combined with the size, 
                    in bytes, of the Autoreconnectcookie and Errorsinfo fields (if present in 
                    the Fieldspresent field). Padding fields are not included in the length 
                    calculation.

Fieldspresent 	4 bytes 	32-bit unsigned integer. This field contains flags that indicate the 
                            presence of additional fields in the packet.
Flag                        Description
LOGON_EX_AUTORECONNECTCOOKIE-----	0x00000001 	The Autoreconnectcookie field is present.
LOGON_EX_LOGONERRORS-----	0x00000002 	The Errorsinfo field is present.

Autoreconnectcookie 	variable 	ARC_SC_PRIVATE_PACKET structure (28 bytes).
Errorsinfo 	8 bytes 	error notification type and error notification data.
LOGON_FAILED_BAD_PASSWORD-----0x00000000
LOGON_FAILED_UPDATE_PASSWORD-----0x00000001
LOGON_FAILED_OTHER-----0x00000002
LOGON_WARNING-----0x00000003
Padding 	570 bytes 	A fixed size array of padding bytes.
*/
public class LogonInfoExtended {
	public static final int LOGON_EX_AUTORECONNECTCOOKIE = 0x00000001;
	public static final int LOGON_EX_LOGONERRORS         = 0x00000002;
	
	ServerAutoReconnectPacket	mAutoReconnectCookie = null;
	LogonErrorsInfo	mLogonErrorsInfo = null;
	
	/**
	 * Reads the flagged optional parts in fixed order, cookie then errors, then always skips 570
	 * padding bytes. Absent parts leave their fields null.
	 */
	public int Extract(ReceivingBuffer buffer,int offset) throws RdplibException{
		int new_offset = offset;
	
		// The 2-byte combined length is not checked against what follows.
		new_offset += 2; // Cbfield ignored by client
		
		int fieldsPresent = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		
		// cookie
		if ((fieldsPresent & LOGON_EX_AUTORECONNECTCOOKIE) != 0)
		{
			int cbFieldData = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
			
			int cbLen = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
			// Both the outer length and the structure's own length must be 28: 4 length + 4
			// version + 4 logon id + 16 random bytes.
			if(cbLen != cbFieldData || cbLen != 28) {
				throw new RdplibException("The ARC_SC_PRIVATE_PACKET structure has incorrect length.");
			}
			
			int version = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
			// Only version 1 is accepted; any other version aborts the whole parse.
			if(version != 1) {
				throw new RdplibException("ARC_SC_PRIVATE_PACKET structure has unsupported version: " + version);
			}
			mAutoReconnectCookie = new ServerAutoReconnectPacket();
			mAutoReconnectCookie.mLogonId = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
			buffer.getByteArray(new_offset,mAutoReconnectCookie.mArcRandomBits,0,16);
			new_offset += 16;
		}
		//login errors
		if ((fieldsPresent & LOGON_EX_LOGONERRORS) != 0)
		{
			// Error type and data are 4 bytes each. The type is not checked against the four known
			// codes.
			mLogonErrorsInfo = new LogonErrorsInfo();
			mLogonErrorsInfo.mErrorNotificationType = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
			mLogonErrorsInfo.mErrorNotificationData = buffer.get32LsbFirst(new_offset);
			new_offset += 4;
		}
		
		
		new_offset += 570; //padding ignored by client
		return new_offset;
	}
	
}
