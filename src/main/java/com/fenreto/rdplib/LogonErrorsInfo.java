package com.fenreto.rdplib;

// Logon error details carried in the extended logon info
class LogonErrorsInfo {
	public static final int LOGON_FAILED_BAD_PASSWORD = 0x00000000;
	public static final int LOGON_FAILED_UPDATE_PASSWORD = 0x00000001;
	public static final int LOGON_FAILED_OTHER = 0x00000002;
	public static final int LOGON_WARNING = 0x00000003;
	
	
	/**
	 * The default equals the bad-password code, 0. Absence is shown only by a null reference, not
	 * by this value.
	 */
	int mErrorNotificationType = LOGON_FAILED_BAD_PASSWORD;
	int mErrorNotificationData = 0;	
}
