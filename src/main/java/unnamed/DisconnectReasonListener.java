/*
 * Serves two separate jobs. As a confirm listener, it calls reset on a DatabaseCertificateManager
 * built from the settings fragment's activity. As a static helper, it turns a numeric disconnect
 * reason into readable text. The helper needs no instance and keeps no state, and any code without
 * a case yields a generic hex string.
 */
package unnamed;

import com.fenreto.android.rdpclient.SimpleDialogPreference;

public final class DisconnectReasonListener implements SimpleDialogPreference.OnConfirmListener {
	/**
	 * onConfirm dereferences this field, so confirming needs an instance built with the fragment
	 * constructor rather than the no-argument one.
	 */
	private SettingsFragment fragment;

	public DisconnectReasonListener() {}

	DisconnectReasonListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onConfirm() {
		// Nothing is cached between confirmations: each one builds a new manager from whatever
		// activity the fragment has at that moment and resets it.
		new DatabaseCertificateManager(fragment.getActivity()).reset();
	}
	
	/**
	 * Matches the code exactly against three blocks: general codes from 0x1, licensing codes from
	 * 0x100, and protocol codes from 0x10c9 to 0x1195. Values in gaps inside a block, or outside
	 * every block, reach the default branch. Because of that branch the method never returns null.
	 */
	public static String getDisconnectReason(int code) {
		// There is no range handling, so a code just outside a block, such as 0x10c8, gets the
		// generic hex text rather than the nearest message.
		switch (code) {
		// General codes
		case 0x1: return "The disconnection was initiated by an administrative tool on the server in another session.";
		// The general block skips 0x8. A call with 8 matches no case and returns "Error code:
		// 0x8".
		case 0x2: return "The disconnection was due to a forced logoff initiated by an administrative tool on the server in another session.";
		case 0x3: return "The idle session limit timer on the server has elapsed.";
		case 0x4: return "The active session limit timer on the server has elapsed.";
		case 0x5: return "Another user connected to the server, forcing the disconnection of the current connection.";
		case 0x6: return "The server ran out of available memory resources.";
		case 0x7: return "The server denied the connection.";
		case 0x9: return "The user cannot connect to the server due to insufficient access privileges.";
		case 0xa: return "The server does not accept saved user credentials and requires that the user enter their credentials for each connection.";
		case 0xb: return "The disconnection was initiated by an administrative tool on the server running in the user's session.";
		// Licensing codes
		case 0x100: return "An internal error has occurred in the Terminal Services licensing component.";
		// Each message is returned exactly as written, so any leading or trailing spaces in a
		// literal reach the caller unchanged.
		case 0x101: return " A Terminal Server License Server ([MS-RDPELE] section 1.1) could not be found to provide a license.";
		case 0x102: return "There are no Client Access Licenses ([MS-RDPELE] section 1.1) available for the target remote computer.";
		case 0x103: return "The remote computer received an invalid licensing message from the client.";
		case 0x104: return "The Client Access License ([MS-RDPELE] section 1.1) stored by the client has been modified.";
		case 0x105: return "The Client Access License ([MS-RDPELE] section 1.1) stored by the client is in an invalid format";
		case 0x106: return "Network problems have caused the licensing protocol ([MS-RDPELE] section 1.3.3 ) to be terminated.";
		case 0x107: return "The client prematurely ended the licensing protocol ([MS-RDPELE] section 1.3.3).";
		case 0x108: return "A licensing message ([MS-RDPELE] sections 2.2 and 5.1) was incorrectly encrypted.";
		case 0x109: return "The Client Access License ([MS-RDPELE] section 1.1) stored by the client could not be upgraded or renewed.";
		case 0x10a: return "The remote computer is not licensed to accept remote connections RDP specific codes";
		// 0x300 stands apart from the other licensing values, so values from 0x10b to 0x2ff and
		// from 0x301 up to 0x10c8 all take the default branch.
		case 0x300: return "Remote Assistance session is already in progress.";
		// RDP specific codes
		case 0x10c9: return "Unknown pduType2 field in a received Share Data Header (section 2.2.8.1.1.1.2).";
		// The protocol block is sparse. For example, 0x10cc, 0x10d6 to 0x10d9, 0x10e4, 0x10e6,
		// 0x10eb, 0x10ee, 0x10f1 and 0x10f2 have no case and get the generic hex text.
		case 0x10ca: return "Unknown pduType field in a received Share Control Header (section 2.2.8.1.1.1.1).";
		case 0x10cb: return "An out-of-sequence Slow-Path Data PDU (section 2.2.8.1.1.1.1) has been received.";
		case 0x10cd: return "An out-of-sequence Slow-Path Non-Data PDU (section 2.2.8.1.1.1.1) has been received.";
		case 0x10ce: return "A Control PDU (sections 2.2.1.15 and 2.2.1.16) has been received with an invalid action field.";
		// A code with several possible causes returns one string with each cause on its own line
		// after a newline and a dash, so a display shows them as a list.
		case 0x10cf: return "One of the following has occured:\n-A Slow-Path Input Event (section 2.2.8.1.1.3.1.1) has been received with an invalid messageType field. \n-A Fast-Path Input Event (section 2.2.8.1.2.2) has been received with an invalid eventCode field.";
		case 0x10d0: return "One of the following has occured:\n-A Slow-Path Mouse Event (section 2.2.8.1.1.3.1.1.3) or Extended Mouse Event (section 2.2.8.1.1.3.1.1.4) has been received with an invalid pointerFlags field. \n-A Fast-Path Mouse Event (section 2.2.8.1.2.2.3) or Fast-Path Extended Mouse Event (section 2.2.8.1.2.2.4) has been received with an invalid pointerFlags field. ";
		case 0x10d1: return "An invalid Refresh Rect PDU (section 2.2.11.2) has been received.";
		case 0x10d2: return "The server failed to construct the GCC Conference Create Response user data (section 2.2.1.4).";
		case 0x10d3: return "Processing during the Channel Connection phase of the RDP Connection Sequence (section 1.3.1.1) has failed.";
		case 0x10d4: return "A Confirm Active PDU (section 2.2.1.13.2) was received from the client with an invalid shareId field.";
		case 0x10d5: return "A Confirm Active PDU (section 2.2.1.13.2) was received from the client with an invalid originatorId field.";
		case 0x10da: return "There is not enough data to process a Persistent Key List PDU (section 2.2.1.17).";
		case 0x10db: return "A Persistent Key List PDU (section 2.2.1.17) marked as PERSIST_PDU_FIRST (0x01) was received after the reception of a prior Persistent Key List PDU also marked as PERSIST_PDU_FIRST.";
		case 0x10dc: return "A Persistent Key List PDU (section 2.2.1.17) was received which specified a total number of bitmap cache entries larger than 262144.";
		case 0x10dd: return "A Persistent Key List PDU (section 2.2.1.17) was received which specified an invalid total number of keys for a bitmap cache (the umber of entries that can be stored within each bitmap cache is specified in the Revision 1 or 2 Bitmap Cache Capability Set (section 2.2.7.1.4) that is sent from client to server). ";
		case 0x10de: return "There is not enough data to process Input Event PDU Data (section 2.2.8.1.1.3.1) or a Fast-Path Input Event PDU (section 2.2.8.1.2). ";
		case 0x10df: return "There is not enough data to process the shareDataHeader, NumInfoBlocks, Pad1 and Pad2 fields of the Bitmap Cache Error PDU Data ([MS-RDPEGDI] section 2.2.2.3.1.1). ";
		case 0x10e0: return "One of the following has occured:\n-The dataSignature field of the Fast-Path Input Event PDU (section 2.2.8.1.2) does not contain enough data. \n-The fipsInformation and dataSignature fields of the Fast-Path Input Event PDU (section 2.2.8.1.2) do not contain enough data. ";
		case 0x10e1: return "One of the following has occured:\n-There is not enough data in the Client Network Data\t(section 2.2.1.3.4) to read the virtual channel configuration data. \n-There is not enough data to read a complete Channel PDU Header (section 2.2.6.1.1). ";
		// This code carries four alternative causes, the most of any case in the switch.
		case 0x10e2: return "One of the following has occured:\n-There is not enough data to process Control PDU Data (section 2.2.1.15.1). \n-There is not enough data to read a complete Share Control Header (section 2.2.8.1.1.1.1). \n-There is not enough data to read a complete Share Data Header (section 2.2.8.1.1.1.2) of a Slow-Path Data PDU (section 2.2.8.1.1.1.1). \n-There is not enough data to process Font List PDU Data (section 2.2.1.18.1).";
		case 0x10e3: return "One of the following has occured:\n-There is not enough data to process Suppress Output PDU Data (section 2.2.11.3.1). \n-The allowDisplayUpdates field of the Suppress Output PDU Data (section 2.2.11.3.1) is invalid. ";
		case 0x10e5: return "One of the following has occured:\n-There is not enough data to read the shareControlHeader, shareId, originatorId, lengthSourceDescriptor and lengthCombinedCapabilities fields of the Confirm Active PDU Data (section 2.2.1.13.2.1). \n-There is not enough data to read the sourceDescriptor, numberCapabilities, pad2Octets and capabilitySets fields of the Confirm Active PDU Data (section 2.2.1.13.2.1). ";
		case 0x10e7: return "There is not enough data to read the capabilitySetType and the lengthCapability fields in a received Capability Set (section 2.2.1.13.1.1.1). ";
		case 0x10e8: return "A Capability Set (section 2.2.1.13.1.1.1) has been received with a lengthCapability field that is greater than the total length of the data received. ";
		case 0x10e9: return "One of the following has occured:\n-Both the colorPointerCacheSize and pointerCacheSize fields in the Pointer Capability Set (section 2.2.7.1.5) are both set to zero. \n-The pointerCacheSize field in the Pointer Capability Set (section 2.2.7.1.5) is not present, and the colorPointerCacheSize field is set to zero. ";
		case 0x10ea: return "The capabilities received from the client in the Confirm Active PDU (section 2.2.1.13.2) were not accepted by the server. ";
		case 0x10ec: return "An error occurred while using the bulk compressor (section 3.1.8 and [MS-RDPEGDI] section 3.1.8) to decompress a Virtual Channel PDU (section 2.2.6.1) ";
		case 0x10ed: return "An invalid bulk compression package was specified in the flags field of the Channel PDU Header (section 2.2.6.1.1). ";
		case 0x10ef: return "An invalid MCS channel ID was specified in the mcsPdu field of the Virtual Channel PDU (section 2.2.6.1). ";
		case 0x10f0: return "The client requested more than the maximum allowed 31 static virtual channels in the Client Network Data (section 2.2.1.3.4). ";
		case 0x10f3: return "The INFO_RAIL flag (0x00008000) MUST be set in the flags field of the Info Packet (section 2.2.1.11.1.1) as the target remote session has been created to host remote applications.";
		case 0x10f4: return "The client sent a Persistent Key List PDU (section 2.2.1.17) without including the prerequisite Revision 2 Bitmap Cache Capability Set (section 2.2.7.1.4.2) in the Confirm Active PDU (section 2.2.1.13.2). ";
		case 0x10f5: return "The NumInfoBlocks field in the Bitmap Cache Error PDU Data is inconsistent with the amount of data in the Info field ([MS-RDPEGDI] section 2.2.2.3.1.1).";
		case 0x10f6: return "There is not enough data to process an Offscreen Bitmap Cache Error PDU ([MS-RDPEGDI] section 2.2.2.3.2).";
		case 0x10f7: return "There is not enough data to process a DrawNineGrid Cache Error PDU ([MS-RDPEGDI] section 2.2.2.3.3).";
		case 0x10f8: return "There is not enough data to process a GDI+ Error PDU ([MS-RDPEGDI] section 2.2.2.3.4).";
		// The security-header and info-packet codes run from 0x1111 to 0x1126 without gaps, then
		// the values jump to 0x1191.
		case 0x1111: return "There is not enough data to read a Basic Security Header (section 2.2.8.1.1.2.1).";
		case 0x1112: return "There is not enough data to read a Non-FIPS Security Header (section 2.2.8.1.1.2.2) or FIPS Security Header (section 2.2.8.1.1.2.3).";
		case 0x1113: return "There is not enough data to read the basicSecurityHeader and length fields of the Security Exchange PDU Data (section 2.2.1.10.1). ";
		case 0x1114: return "There is not enough data to read the CodePage, flags, cbDomain, cbUserName, cbPassword, cbAlternateShell, cbWorkingDir, Domain, UserName, Password, AlternateShell, and WorkingDir fields in the Info Packet (section 2.2.1.11.1.1).";
		case 0x1115: return "There is not enough data to read the CodePage, flags, cbDomain, cbUserName, cbPassword, cbAlternateShell, and cbWorkingDir fields in the Info Packet (section 2.2.1.11.1.1). ";
		case 0x1116: return "There is not enough data to read the clientAddressFamily and cbClientAddress fields in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
		case 0x1117: return "There is not enough data to read the cbClientAddress field in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
		case 0x1118: return "There is not enough data to read the cbClientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
		case 0x1119: return "There is not enough data to read the clientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x111a: return "There is not enough data to read the clientTimeZone field in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
		case 0x111b: return "There is not enough data to read the clientSessionId field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x111c: return "There is not enough data to read the performanceFlags field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x111d: return "There is not enough data to read the cbAutoReconnectLen field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x111e: return "There is not enough data to read the autoReconnectCookie field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x111f: return "The cbAutoReconnectLen field in the Extended Info Packet (section 2.2.1.11.1.1.1) contains a value which is larger than the maximum allowed length of \t128 bytes.";
		// 0x1123 and 0x1125 return the same text as 0x1119 and 0x111b. 0x1120, 0x1122 and 0x1124
		// differ from 0x1116, 0x1118 and 0x111a only by a trailing space. The message text alone
		// therefore does not identify which code was received.
		case 0x1120: return "There is not enough data to read the clientAddressFamily and cbClientAddress fields in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x1121: return "There is not enough data to read the clientAddress field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x1122: return "There is not enough data to read the cbClientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x1123: return "There is not enough data to read the clientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x1124: return "There is not enough data to read the clientTimeZone field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x1125: return "There is not enough data to read the clientSessionId field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
		case 0x1126: return "There is not enough data to read the Client Info PDU Data (section 2.2.1.11.1). ";
		// The last block runs from 0x1191 to 0x1195 with no gaps. Anything above it, such as
		// 0x1196, reaches the default branch.
		case 0x1191: return "An attempt to update the session keys while using Standard RDP Security mechanisms (section 5.3.7) failed.";
		case 0x1192: return "One of the following has occured:\n-Decryption using Standard RDP Security mechanisms (section 5.3.6) failed. \n-Session key creation using Standard RDP Security mechanisms (section 5.3.5) failed.";
		case 0x1193: return "Encryption using Standard RDP Security mechanisms (section 5.3.6) failed. ";
		case 0x1194: return "Failed to find a usable Encryption Method (section 5.3.2) in the encryptionMethods  field of the Client Security Data (section 2.2.1.4.3).";
		case 0x1195: return "Unencrypted data was encountered in a protocol stream which is meant to be encrypted with Standard RDP Security mechanisms (section 5.3.6).";
		// Integer.toHexString prints lowercase digits with no padding and treats negative values
		// as unsigned. So 0x10cc gives "Error code: 0x10cc" and -1 gives "Error code: 0xffffffff".
		default: return "Error code: 0x" + Integer.toHexString(code); 
		}
	}

}
