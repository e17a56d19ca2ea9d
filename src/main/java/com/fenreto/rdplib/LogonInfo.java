/*
 * Reads a fixed-size logon record: a 4-byte domain count, a 52-byte domain area, a 4-byte user
 * name count, a 512-byte user name area, then a 4-byte session id. The offset always advances 576
 * bytes, whatever the counts are.
 */
package com.fenreto.rdplib;

/*
0	4	Bytes in the Domain field
4	52	Domain
56	4	Bytes in the UserName field
60	512	UserName
572	4	SessionId
*/
public class LogonInfo
{
	String mDomain = "";
	String mUserName = "";
	int mSessionId = 0;
	
	public int Extract(ReceivingBuffer buffer,int offset) throws RdplibException
	{
		int new_offset = offset;
		
		int cbDomain = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		if (cbDomain > 2) {			
			// The count is capped at the area size and two bytes are dropped; for example, a count
			// of 60 passes 50 as the length.
			mDomain = buffer.getUnicodeString(new_offset,Math.min(cbDomain, 52) - 2);			
		}
		else {
			mDomain = "";
		}				
		new_offset += 52;
		
		int cbUserName = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		if (cbUserName > 2) {
			mUserName = buffer.getUnicodeString(new_offset, Math.min(cbUserName, 512) - 2);
		}				
		else {
			mUserName = "";
		}				
		new_offset += 512;
		
		mSessionId = buffer.get32LsbFirst(new_offset);
		new_offset += 4;
		return new_offset;
	}		
}
