/*
 * Translates numeric error-info codes, sent by a remote desktop server when it ends or refuses a
 * session, into readable text. The int constants group the codes by kind: session disconnection
 * reasons, licensing failures, protocol parsing faults, security data that was too short, and
 * session encryption failures. The one static lookup switches on a code and returns a fixed
 * sentence, or a hexadecimal fallback for any value it has no case for. There is no mutable state,
 * so each call depends only on its argument.
 */
package com.fenreto.rdplib;

/**
 * Holds only static members. The constants are compile-time constants, so Java copies their values
 * into every class that reads them. After changing a value here, every class that uses it must be
 * recompiled, or it keeps the old number. Adding a value equal to another constant that is already
 * a case label would stop getErrorMessage from compiling, since a switch cannot have two labels
 * with one value.
 */
public class ErrorInfoCodes {
	// Remote Disconnection Reason Codes
	public static final int ERRINFO_RPC_INITIATED_DISCONNECT      = 0x00000001 ;
	/**
	 * The disconnection group runs from 0x1 through 0xB, but 0x8 has no constant, so
	 * getErrorMessage returns the fallback "Error code: 0x8" for it. Zero is not defined either
	 * and yields "Error code: 0x0".
	 */
	public static final int ERRINFO_RPC_INITIATED_LOGOFF          = 0x00000002 ;
	public static final int ERRINFO_IDLE_TIMEOUT                  = 0x00000003 ;
	public static final int ERRINFO_LOGON_TIMEOUT                 = 0x00000004 ;
	public static final int ERRINFO_DISCONNECTED_BY_OTHERCONNECTION        = 0x00000005 ;
	public static final int ERRINFO_OUT_OF_MEMORY                 = 0x00000006 ;
	public static final int ERRINFO_SERVER_DENIED_CONNECTION      = 0x00000007 ;
	/**
	 * Numbering resumes at 0x9 after the unused 0x8, and the next two constants continue one by
	 * one up to 0xB.
	 */
	public static final int ERRINFO_SERVER_INSUFFICIENT_PRIVILEGES        = 0x00000009 ;
	public static final int ERRINFO_SERVER_FRESH_CREDENTIALS_REQUIRED     = 0x0000000A ;
	/**
	 * Declared last in its group but matched in the switch next to the other two
	 * administrative-tool disconnect codes; the order of cases inside a switch has no effect on
	 * which message is chosen.
	 */
	public static final int ERRINFO_RPC_INITIATED_DISCONNECT_BYUSER = 0x0000000B;

	// Security Layer License Error Codes
	public static final int ERRINFO_LICENSE_INTERNAL                        = 0x00000100 ;
	/**
	 * Licensing codes start at 0x100 and are contiguous through 0x10A, eleven values with no gaps,
	 * and each has its own case in getErrorMessage.
	 */
	public static final int ERRINFO_LICENSE_NO_LICENSE_SERVER               = 0x00000101 ;
	public static final int ERRINFO_LICENSE_NO_LICENSE                      = 0x00000102 ;
	public static final int ERRINFO_LICENSE_BAD_CLIENT_MSG                  = 0x00000103 ;
	public static final int ERRINFO_LICENSE_HWID_DOESNT_MATCH_LICENSE       = 0x00000104 ;
	public static final int ERRINFO_LICENSE_BAD_CLIENT_LICENSE              = 0x00000105 ;
	public static final int ERRINFO_LICENSE_CANT_FINISH_PROTOCOL            = 0x00000106 ;
	public static final int ERRINFO_LICENSE_CLIENT_ENDED_PROTOCOL           = 0x00000107 ;
	public static final int ERRINFO_LICENSE_BAD_CLIENT_ENCRYPTION           = 0x00000108 ;
	public static final int ERRINFO_LICENSE_CANT_UPGRADE_LICENSE            = 0x00000109 ;
	/**
	 * This is the upper end of the licensing range; 0x10B and every value up to 0x10C8 fall to the
	 * fallback text.
	 */
	public static final int ERRINFO_LICENSE_NO_REMOTE_CONNECTIONS           = 0x0000010A;

	// RDP specific error codes
	public static final int ERRINFO_UNKNOWNPDUTYPE2               = 0x000010C9 ;
	/**
	 * The protocol group is sparse. It starts at 0x10C9 and ends at 0x10F8, and several values in
	 * between have no constant, for example 0x10CC, 0x10D6 to 0x10D9, 0x10E4, 0x10E6, 0x10EB,
	 * 0x10EE, 0x10F1 and 0x10F2. Each of those produces the hexadecimal fallback, such as "Error
	 * code: 0x10cc".
	 */
	public static final int ERRINFO_UNKNOWNPDUTYPE                = 0x000010CA ;
	public static final int ERRINFO_DATAPDUSEQUENCE               = 0x000010CB ;
	/**
	 * 0x10CC is skipped here, so this value sits two above the one before it.
	 */
	public static final int ERRINFO_CONTROLPDUSEQUENCE            = 0x000010CD ;
	public static final int ERRINFO_INVALIDCONTROLPDUACTION       = 0x000010CE ;
	public static final int ERRINFO_INVALIDINPUTPDUTYPE           = 0x000010CF ;
	public static final int ERRINFO_INVALIDINPUTPDUMOUSE          = 0x000010D0 ;
	public static final int ERRINFO_INVALIDREFRESHRECTPDU         = 0x000010D1 ;
	public static final int ERRINFO_CREATEUSERDATAFAILED          = 0x000010D2 ;
	public static final int ERRINFO_CONNECTFAILED                 = 0x000010D3 ;
	public static final int ERRINFO_CONFIRMACTIVEWRONGSHAREID     = 0x000010D4 ;
	public static final int ERRINFO_CONFIRMACTIVEWRONGORIGINATOR  = 0x000010D5 ;
	/**
	 * Values resume at 0x10DA after the undefined 0x10D6 to 0x10D9; from here they run one by one
	 * to 0x10E3.
	 */
	public static final int ERRINFO_PERSISTENTKEYPDUBADLENGTH     = 0x000010DA ;
	public static final int ERRINFO_PERSISTENTKEYPDUILLEGALFIRST  = 0x000010DB ;
	public static final int ERRINFO_PERSISTENTKEYPDUTOOMANYTOTALKEYS = 0x000010DC ;
	public static final int ERRINFO_PERSISTENTKEYPDUTOOMANYCACHEKEYS = 0x000010DD ;
	public static final int ERRINFO_INPUTPDUBADLENGTH             = 0x000010DE ;
	public static final int ERRINFO_BITMAPCACHEERRORPDUBADLENGTH  = 0x000010DF ;
	/**
	 * This unsuffixed constant, 0x10E0, is numerically unrelated to the suffixed
	 * SECURITYDATATOOSHORT series that starts at 0x1111, and its message lists two alternative
	 * causes rather than one.
	 */
	public static final int ERRINFO_SECURITYDATATOOSHORT          = 0x000010E0 ;
	public static final int ERRINFO_VCHANNELDATATOOSHORT          = 0x000010E1 ;
	public static final int ERRINFO_SHAREDATATOOSHORT             = 0x000010E2 ;
	public static final int ERRINFO_BADSUPRESSOUTPUTPDU           = 0x000010E3 ;
	/**
	 * This value skips 0x10E4, and the line after next skips 0x10E6, so neither has a constant.
	 */
	public static final int ERRINFO_CONFIRMACTIVEPDUTOOSHORT      = 0x000010E5 ;
	public static final int ERRINFO_CAPABILITYSETTOOSMALL         = 0x000010E7 ;
	public static final int ERRINFO_CAPABILITYSETTOOLARGE         = 0x000010E8 ;

	/**
	 * Continues the protocol range after 0x10E8 with no gap; the blank line above does not mark a
	 * new numeric group.
	 */
	public static final int ERRINFO_NOCURSORCACHE                   = 0x000010E9 ;
	public static final int ERRINFO_BADCAPABILITIES                 = 0x000010EA ;

	/**
	 * 0x10EB is skipped before this value, and 0x10EE is skipped after the next one.
	 */
	public static final int ERRINFO_VIRTUALCHANNELDECOMPRESSIONERR  = 0x000010EC ;
	public static final int ERRINFO_INVALIDVCCOMPRESSIONTYPE       = 0x000010ED ;
	public static final int ERRINFO_INVALIDCHANNELID                = 0x000010EF ;
	public static final int ERRINFO_VCHANNELSTOOMANY                = 0x000010F0 ;
	/**
	 * 0x10F1 and 0x10F2 are undefined, so this value follows 0x10F0 with a gap of two; from here
	 * the range is contiguous to 0x10F8.
	 */
	public static final int ERRINFO_REMOTEAPPSNOTENABLED            = 0x000010F3 ;
	public static final int ERRINFO_CACHECAPNOTSET                  = 0x000010F4 ;
	/**
	 * Distinct from ERRINFO_BITMAPCACHEERRORPDUBADLENGTH at 0x10DF; the suffix separates two codes
	 * that have two different messages.
	 */
	public static final int ERRINFO_BITMAPCACHEERRORPDUBADLENGTH2   = 0x000010F5 ;
	public static final int ERRINFO_OFFSCRCACHEERRORPDUBADLENGTH    = 0x000010F6 ;
	public static final int ERRINFO_DNGCACHEERRORPDUBADLENGTH       = 0x000010F7 ;
	/**
	 * This is the highest protocol code; nothing is defined from 0x10F9 up to 0x1110.
	 */
	public static final int ERRINFO_GDIPLUSPDUBADLENGTH             = 0x000010F8 ;

	// Security Layer Connection Error Codes
	public static final int ERRINFO_SECURITYDATATOOSHORT2          = 0x00001111 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT3          = 0x00001112 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT4          = 0x00001113 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT5          = 0x00001114 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT6          = 0x00001115 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT7          = 0x00001116 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT8          = 0x00001117 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT9          = 0x00001118 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT10         = 0x00001119 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT11        = 0x0000111A ;
	public static final int ERRINFO_SECURITYDATATOOSHORT12        = 0x0000111B ;
	public static final int ERRINFO_SECURITYDATATOOSHORT13        = 0x0000111C ;
	public static final int ERRINFO_SECURITYDATATOOSHORT14        = 0x0000111D ;
	public static final int ERRINFO_SECURITYDATATOOSHORT15        = 0x0000111E ;
	public static final int ERRINFO_SECURITYDATATOOSHORT16        = 0x0000111F ;
	public static final int ERRINFO_SECURITYDATATOOSHORT17        = 0x00001120 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT18        = 0x00001121 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT19        = 0x00001122 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT20        = 0x00001123 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT21        = 0x00001124 ;
	public static final int ERRINFO_SECURITYDATATOOSHORT22        = 0x00001125 ;
	/**
	 * Last of the 22 suffixed values; 0x1127 through 0x1190 fall to the fallback.
	 */
	public static final int ERRINFO_SECURITYDATATOOSHORT23        = 0x00001126 ;

	// Standard RDP Security Session Error Codes
	public static final int ERRINFO_UPDATESESSIONKEYFAILED      = 0x00001191 ;
	/**
	 * Together with the constant above, these form the contiguous range 0x1191 to 0x1195.
	 */
	public static final int ERRINFO_DECRYPTFAILED               = 0x00001192 ;
	public static final int ERRINFO_ENCRYPTFAILED               = 0x00001193 ;
	public static final int ERRINFO_ENCPKGMISMATCH              = 0x00001194 ;
	/**
	 * DECRYPTFAILED2 is a separate code with its own message about unencrypted data, and it maps
	 * to different text than DECRYPTFAILED.
	 */
	public static final int ERRINFO_DECRYPTFAILED2              = 0x00001195 ;
	
	/**
	 * Returns the message for errorInfoCode by exact match against the constants. It never returns
	 * null and never throws, because every case and the default assign a string. Being
	 * package-private and static, it can be called only from classes in this package, and no
	 * instance is needed. Some messages span several lines joined by newline characters and begin
	 * each alternative with a dash, so a caller that writes them to a single-line log or a dialog
	 * shows the breaks as they are.
	 */
	static String getErrorMessage(int errorInfoCode)
	{
		// Declared without a value. Java's definite-assignment check passes only because every
		// case and the default assign it before the single return, so a new case that breaks
		// without assigning would not compile.
		String errorMessage;
		
		// Each label is one of the constants above. That is allowed because they are static final
		// ints with constant initialisers; each label's value must be unique, and the order of the
		// labels does not affect matching.
		switch( errorInfoCode)
		{
			// Every case ends with break. Without it, control would fall into the next case, which
			// would overwrite errorMessage and lose the earlier text.
			case ERRINFO_RPC_INITIATED_LOGOFF : errorMessage = "The disconnection was due to a forced logoff initiated by an administrative tool on the server in another session."; break;
			case ERRINFO_RPC_INITIATED_DISCONNECT : errorMessage = "The disconnection was initiated by an administrative tool on the server in another session."; break;
			case ERRINFO_RPC_INITIATED_DISCONNECT_BYUSER : errorMessage = "The disconnection was initiated by an administrative tool on the server running in the user's session."; break;			
			case ERRINFO_IDLE_TIMEOUT : errorMessage = "The idle session limit timer on the server has elapsed."; break;
			case ERRINFO_LOGON_TIMEOUT : errorMessage = "The active session limit timer on the server has elapsed."; break;
			case ERRINFO_OUT_OF_MEMORY : errorMessage = "The server ran out of available memory resources."; break;
			case ERRINFO_DISCONNECTED_BY_OTHERCONNECTION : errorMessage = "Another user connected to the server, forcing the disconnection of the current connection."; break;
			case ERRINFO_SERVER_DENIED_CONNECTION : errorMessage = "The server denied the connection."; break;
			case ERRINFO_SERVER_INSUFFICIENT_PRIVILEGES : errorMessage = "The user cannot connect to the server due to insufficient access privileges."; break;
			case ERRINFO_SERVER_FRESH_CREDENTIALS_REQUIRED : errorMessage = "The server does not accept saved user credentials and requires that the user enter their credentials for each connection."; break;
			
			// Security codes License
			case ERRINFO_LICENSE_INTERNAL : errorMessage = "An internal error has occurred in the Terminal Services licensing component."; break;
			case ERRINFO_LICENSE_NO_LICENSE_SERVER : errorMessage = " A Terminal Server License Server ([MS-RDPELE] section 1.1) could not be found to provide a license."; break;
			case ERRINFO_LICENSE_NO_LICENSE : errorMessage = "There are no Client Access Licenses ([MS-RDPELE] section 1.1) available for the target remote computer."; break;
			case ERRINFO_LICENSE_BAD_CLIENT_MSG : errorMessage = "The remote computer received an invalid licensing message from the client."; break;
			case ERRINFO_LICENSE_HWID_DOESNT_MATCH_LICENSE : errorMessage = "The Client Access License ([MS-RDPELE] section 1.1) stored by the client has been modified."; break;
			case ERRINFO_LICENSE_BAD_CLIENT_LICENSE : errorMessage = "The Client Access License ([MS-RDPELE] section 1.1) stored by the client is in an invalid format"; break;
			case ERRINFO_LICENSE_CANT_FINISH_PROTOCOL : errorMessage = "Network problems have caused the licensing protocol ([MS-RDPELE] section 1.3.3 ) to be terminated."; break;
			case ERRINFO_LICENSE_CLIENT_ENDED_PROTOCOL : errorMessage = "The client prematurely ended the licensing protocol ([MS-RDPELE] section 1.3.3)."; break;
			case ERRINFO_LICENSE_BAD_CLIENT_ENCRYPTION : errorMessage = "A licensing message ([MS-RDPELE] sections 2.2 and 5.1) was incorrectly encrypted."; break;
			case ERRINFO_LICENSE_CANT_UPGRADE_LICENSE : errorMessage = "The Client Access License ([MS-RDPELE] section 1.1) stored by the client could not be upgraded or renewed."; break;
			case ERRINFO_LICENSE_NO_REMOTE_CONNECTIONS : errorMessage = "The remote computer is not licensed to accept remote connections RDP specific codes"; break;
				// The deeper indentation from here to the suffixed security cases has no effect;
				// these labels belong to the same switch as the ones above.
				case ERRINFO_UNKNOWNPDUTYPE2 : errorMessage = "Unknown pduType2 field in a received Share Data Header (section 2.2.8.1.1.1.2)."; break;
				case ERRINFO_UNKNOWNPDUTYPE : errorMessage = "Unknown pduType field in a received Share Control Header (section 2.2.8.1.1.1.1)."; break;
				case ERRINFO_DATAPDUSEQUENCE : errorMessage = "An out-of-sequence Slow-Path Data PDU (section 2.2.8.1.1.1.1) has been received."; break;
				case ERRINFO_CONTROLPDUSEQUENCE : errorMessage = "An out-of-sequence Slow-Path Non-Data PDU (section 2.2.8.1.1.1.1) has been received."; break;
				case ERRINFO_INVALIDCONTROLPDUACTION : errorMessage = "A Control PDU (sections 2.2.1.15 and 2.2.1.16) has been received with an invalid action field."; break;
				// This and the other multi-cause messages are built by joining literals. The
				// compiler folds them into one constant string, and each alternative after the
				// first line begins on a new line with a dash.
				case ERRINFO_INVALIDINPUTPDUTYPE : errorMessage = "One of the following has occured:\n"
					+"-A Slow-Path Input Event (section 2.2.8.1.1.3.1.1) has been received with an invalid messageType field. \n"
					+"-A Fast-Path Input Event (section 2.2.8.1.2.2) has been received with an invalid eventCode field."; break;
				case ERRINFO_INVALIDINPUTPDUMOUSE : errorMessage = "One of the following has occured:\n"
					+"-A Slow-Path Mouse Event (section 2.2.8.1.1.3.1.1.3) or Extended Mouse Event (section 2.2.8.1.1.3.1.1.4) has been received with an invalid pointerFlags field. \n"
					+"-A Fast-Path Mouse Event (section 2.2.8.1.2.2.3) or Fast-Path Extended Mouse Event (section 2.2.8.1.2.2.4) has been received with an invalid pointerFlags field. "; break;
				case ERRINFO_INVALIDREFRESHRECTPDU : errorMessage = "An invalid Refresh Rect PDU (section 2.2.11.2) has been received."; break;
				case ERRINFO_CREATEUSERDATAFAILED : errorMessage = "The server failed to construct the GCC Conference Create Response user data (section 2.2.1.4)."; break;
				case ERRINFO_CONNECTFAILED : errorMessage = "Processing during the Channel Connection phase of the RDP Connection Sequence (section 1.3.1.1) has failed."; break;
				case ERRINFO_CONFIRMACTIVEWRONGSHAREID : errorMessage = "A Confirm Active PDU (section 2.2.1.13.2) was received from the client with an invalid shareId field."; break;
				case ERRINFO_CONFIRMACTIVEWRONGORIGINATOR : errorMessage = "A Confirm Active PDU (section 2.2.1.13.2) was received from the client with an invalid originatorId field."; break;
				case ERRINFO_PERSISTENTKEYPDUBADLENGTH : errorMessage = "There is not enough data to process a Persistent Key List PDU (section 2.2.1.17)."; break;
				case ERRINFO_PERSISTENTKEYPDUILLEGALFIRST : errorMessage = "A Persistent Key List PDU (section 2.2.1.17) marked as PERSIST_PDU_FIRST (0x01) was received after the reception of a prior Persistent Key List PDU also marked as PERSIST_PDU_FIRST."; break;
				// The 262144 limit appears only in the returned text; nothing here checks key
				// counts.
				case ERRINFO_PERSISTENTKEYPDUTOOMANYTOTALKEYS : errorMessage = "A Persistent Key List PDU (section 2.2.1.17) was received which specified a total number of bitmap cache entries larger than 262144."; break;
				case ERRINFO_PERSISTENTKEYPDUTOOMANYCACHEKEYS : errorMessage = "A Persistent Key List PDU (section 2.2.1.17) was received which specified an invalid total number of keys for a bitmap cache (the umber of entries that can be stored within each bitmap cache is specified in the Revision 1 or 2 Bitmap Cache Capability Set (section 2.2.7.1.4) that is sent from client to server). "; break;
				case ERRINFO_INPUTPDUBADLENGTH : errorMessage = "There is not enough data to process Input Event PDU Data (section 2.2.8.1.1.3.1) or a Fast-Path Input Event PDU (section 2.2.8.1.2). "; break;
				case ERRINFO_BITMAPCACHEERRORPDUBADLENGTH : errorMessage = "There is not enough data to process the shareDataHeader, NumInfoBlocks, Pad1 and Pad2 fields of the Bitmap Cache Error PDU Data ([MS-RDPEGDI] section 2.2.2.3.1.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT : errorMessage = "One of the following has occured:\n"
					+"-The dataSignature field of the Fast-Path Input Event PDU (section 2.2.8.1.2) does not contain enough data. \n"
					+"-The fipsInformation and dataSignature fields of the Fast-Path Input Event PDU (section 2.2.8.1.2) do not contain enough data. "; break;
				// The text contains a tab character before the section reference, which shows up
				// as whitespace when displayed.
				case ERRINFO_VCHANNELDATATOOSHORT : errorMessage = "One of the following has occured:\n"
					+"-There is not enough data in the Client Network Data\t(section 2.2.1.3.4) to read the virtual channel configuration data. \n"
					+"-There is not enough data to read a complete Channel PDU Header (section 2.2.6.1.1). "; break;
				case ERRINFO_SHAREDATATOOSHORT : errorMessage = "One of the following has occured:\n"
					+"-There is not enough data to process Control PDU Data (section 2.2.1.15.1). \n"
					+"-There is not enough data to read a complete Share Control Header (section 2.2.8.1.1.1.1). \n"
					+"-There is not enough data to read a complete Share Data Header (section 2.2.8.1.1.1.2) of a Slow-Path Data PDU (section 2.2.8.1.1.1.1). \n"
					+"-There is not enough data to process Font List PDU Data (section 2.2.1.18.1)."; break;
				case ERRINFO_BADSUPRESSOUTPUTPDU : errorMessage = "One of the following has occured:\n"
					+"-There is not enough data to process Suppress Output PDU Data (section 2.2.11.3.1). \n"
					+"-The allowDisplayUpdates field of the Suppress Output PDU Data (section 2.2.11.3.1) is invalid. "; break;
				case ERRINFO_CONFIRMACTIVEPDUTOOSHORT : errorMessage = "One of the following has occured:\n"
					+"-There is not enough data to read the shareControlHeader, shareId, originatorId, lengthSourceDescriptor and lengthCombinedCapabilities fields of the Confirm Active PDU Data (section 2.2.1.13.2.1). \n"
					+"-There is not enough data to read the sourceDescriptor, numberCapabilities, pad2Octets and capabilitySets fields of the Confirm Active PDU Data (section 2.2.1.13.2.1). "; break;
				case ERRINFO_CAPABILITYSETTOOSMALL : errorMessage = "There is not enough data to read the capabilitySetType and the lengthCapability fields in a received Capability Set (section 2.2.1.13.1.1.1). "; break;
				case ERRINFO_CAPABILITYSETTOOLARGE : errorMessage = "A Capability Set (section 2.2.1.13.1.1.1) has been received with a lengthCapability field that is greater than the total length of the data received. "; break;
				case ERRINFO_NOCURSORCACHE : errorMessage = "One of the following has occured:\n"
					+"-Both the colorPointerCacheSize and pointerCacheSize fields in the Pointer Capability Set (section 2.2.7.1.5) are both set to zero. \n"
					+"-The pointerCacheSize field in the Pointer Capability Set (section 2.2.7.1.5) is not present, and the colorPointerCacheSize field is set to zero. "; break;
				case ERRINFO_BADCAPABILITIES : errorMessage = "The capabilities received from the client in the Confirm Active PDU (section 2.2.1.13.2) were not accepted by the server. "; break;
				case ERRINFO_VIRTUALCHANNELDECOMPRESSIONERR : errorMessage = "An error occurred while using the bulk compressor (section 3.1.8 and [MS-RDPEGDI] section 3.1.8) to decompress a Virtual Channel PDU (section 2.2.6.1) "; break;
				case ERRINFO_INVALIDVCCOMPRESSIONTYPE : errorMessage = "An invalid bulk compression package was specified in the flags field of the Channel PDU Header (section 2.2.6.1.1). "; break;
				case ERRINFO_INVALIDCHANNELID : errorMessage = "An invalid MCS channel ID was specified in the mcsPdu field of the Virtual Channel PDU (section 2.2.6.1). "; break;
				// As with the other figures in these messages, the limit of 31 channels is only
				// text; no count is compared.
				case ERRINFO_VCHANNELSTOOMANY : errorMessage = "The client requested more than the maximum allowed 31 static virtual channels in the Client Network Data (section 2.2.1.3.4). "; break;
				case ERRINFO_REMOTEAPPSNOTENABLED : errorMessage = "The INFO_RAIL flag (0x00008000) MUST be set in the flags field of the Info Packet (section 2.2.1.11.1.1) as the target remote session has been created to host remote applications."; break;
				case ERRINFO_CACHECAPNOTSET : errorMessage = "The client sent a Persistent Key List PDU (section 2.2.1.17) without including the prerequisite Revision 2 Bitmap Cache Capability Set (section 2.2.7.1.4.2) in the Confirm Active PDU (section 2.2.1.13.2). "; break;
				case ERRINFO_BITMAPCACHEERRORPDUBADLENGTH2 : errorMessage = "The NumInfoBlocks field in the Bitmap Cache Error PDU Data is inconsistent with the amount of data in the Info field ([MS-RDPEGDI] section 2.2.2.3.1.1)."; break;
				case ERRINFO_OFFSCRCACHEERRORPDUBADLENGTH : errorMessage = "There is not enough data to process an Offscreen Bitmap Cache Error PDU ([MS-RDPEGDI] section 2.2.2.3.2)."; break;
				case ERRINFO_DNGCACHEERRORPDUBADLENGTH : errorMessage = "There is not enough data to process a DrawNineGrid Cache Error PDU ([MS-RDPEGDI] section 2.2.2.3.3)."; break;
				case ERRINFO_GDIPLUSPDUBADLENGTH : errorMessage = "There is not enough data to process a GDI+ Error PDU ([MS-RDPEGDI] section 2.2.2.3.4)."; break;
				// From here the cases follow the suffixed series in order from 2 to 23, one case
				// per value, so each of the 22 values has its own text.
				case ERRINFO_SECURITYDATATOOSHORT2 : errorMessage = "There is not enough data to read a Basic Security Header (section 2.2.8.1.1.2.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT3 : errorMessage = "There is not enough data to read a Non-FIPS Security Header (section 2.2.8.1.1.2.2) or FIPS Security Header (section 2.2.8.1.1.2.3)."; break;
				case ERRINFO_SECURITYDATATOOSHORT4 : errorMessage = "There is not enough data to read the basicSecurityHeader and length fields of the Security Exchange PDU Data (section 2.2.1.10.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT5 : errorMessage = "There is not enough data to read the CodePage, flags, cbDomain, cbUserName, cbPassword, cbAlternateShell, cbWorkingDir, Domain, UserName, Password, AlternateShell, and WorkingDir fields in the Info Packet (section 2.2.1.11.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT6 : errorMessage = "There is not enough data to read the CodePage, flags, cbDomain, cbUserName, cbPassword, cbAlternateShell, and cbWorkingDir fields in the Info Packet (section 2.2.1.11.1.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT7 : errorMessage = "There is not enough data to read the clientAddressFamily and cbClientAddress fields in the Extended Info Packet (section 2.2.1.11.1.1.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT8 : errorMessage = "There is not enough data to read the cbClientAddress field in the Extended Info Packet (section 2.2.1.11.1.1.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT9 : errorMessage = "There is not enough data to read the cbClientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT10 : errorMessage = "There is not enough data to read the clientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT11: errorMessage = "There is not enough data to read the clientTimeZone field in the Extended Info Packet (section 2.2.1.11.1.1.1). "; break;
				case ERRINFO_SECURITYDATATOOSHORT12: errorMessage = "There is not enough data to read the clientSessionId field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT13: errorMessage = "There is not enough data to read the performanceFlags field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT14: errorMessage = "There is not enough data to read the cbAutoReconnectLen field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT15: errorMessage = "There is not enough data to read the autoReconnectCookie field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				// The 128-byte maximum exists only in the message, and a tab character inside the
				// literal comes before it.
				case ERRINFO_SECURITYDATATOOSHORT16: errorMessage = "The cbAutoReconnectLen field in the Extended Info Packet (section 2.2.1.11.1.1.1) contains a value which is larger than the maximum allowed length of \t128 bytes."; break;
				// The text for suffix 17 has the same words as that of suffix 7, apart from a
				// trailing space. The same holds for 9 and 19, 10 and 20, 11 and 21, and 12 and
				// 22, so only the numeric code tells such pairs apart.
				case ERRINFO_SECURITYDATATOOSHORT17: errorMessage = "There is not enough data to read the clientAddressFamily and cbClientAddress fields in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT18: errorMessage = "There is not enough data to read the clientAddress field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT19: errorMessage = "There is not enough data to read the cbClientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT20: errorMessage = "There is not enough data to read the clientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT21: errorMessage = "There is not enough data to read the clientTimeZone field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT22: errorMessage = "There is not enough data to read the clientSessionId field in the Extended Info Packet (section 2.2.1.11.1.1.1)."; break;
				case ERRINFO_SECURITYDATATOOSHORT23: errorMessage = "There is not enough data to read the Client Info PDU Data (section 2.2.1.11.1). "; break;

			// This and the next four cases cover the contiguous 0x1191 to 0x1195 range, one case
			// per value.
			case ERRINFO_UPDATESESSIONKEYFAILED: errorMessage = "An attempt to update the session keys while using Standard RDP Security mechanisms (section 5.3.7) failed.";break;

			case ERRINFO_DECRYPTFAILED: errorMessage = "One of the following has occured:\n"
					+"-Decryption using Standard RDP Security mechanisms (section 5.3.6) failed. \n"
					+"-Session key creation using Standard RDP Security mechanisms (section 5.3.5) failed."; break;
			case ERRINFO_ENCRYPTFAILED: errorMessage = "Encryption using Standard RDP Security mechanisms (section 5.3.6) failed. "; break;
			case ERRINFO_ENCPKGMISMATCH: errorMessage = "Failed to find a usable Encryption Method (section 5.3.2) in the encryptionMethods  field of the Client Security Data (section 2.2.1.4.3)."; break;
			case ERRINFO_DECRYPTFAILED2: errorMessage = "Unencrypted data was encountered in a protocol stream which is meant to be encrypted with Standard RDP Security mechanisms (section 5.3.6)."; break;
				// Any value without a case lands here. Integer.toHexString writes lowercase digits
				// without leading zeros, so 0x8 gives "Error code: 0x8" and 0x10CC gives "Error
				// code: 0x10cc". A negative code is shown as its unsigned 32-bit pattern, so -1
				// gives "Error code: 0xffffffff".
				default: errorMessage = "Error code: 0x"+Integer.toHexString(errorInfoCode);break;
		}
		
		// This is the single exit point. errorMessage is always non-null here, since each branch
		// assigns a string literal or a concatenation of literals and the code.
		return errorMessage;
	}

}
