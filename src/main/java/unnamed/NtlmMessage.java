/*
 * Reads a message from a ByteBuffer by checking an eight-byte signature, reading a 32-bit type and
 * passing the rest of the buffer to the matching subclass's readBody. It also turns a flag word
 * into readable names for display.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class NtlmMessage {
	
	public static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
	
	/**
	 * Uses relative gets, so the buffer must be positioned at the signature, and it is left just
	 * past the body. The order is set to little-endian for the type and for readBody. A mismatch
	 * in any signature byte, or a type other than 1, 2 or 3, throws.
	 */
	public static NtlmMessage parse(ByteBuffer buffer) {
		buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < SIGNATURE.length; i++)
		{
			if (SIGNATURE[i] != buffer.get()) {
				throw new RuntimeException();
			}
		}
		int type = buffer.getInt();
		NtlmMessage result;
		switch (type) {
		case 1:
			result = new StringPairRecord();
			break;
		case 2:
			result = new NamedRecord();
			break;
		case 3:
			result = new BinaryStringRecord();
			break;
		default:
			throw new RuntimeException("Unexpected type=" + type);
		}
		// readBody continues from the position just after the four type bytes.
		result.readBody(buffer);
		return result;
	}
	
	protected abstract void readBody(ByteBuffer buffer);
	
	/**
	 * Appends a name for each listed bit that is set, from the highest listed bit down, joined by
	 * " | "; 0x00000201 gives "NTLMSSP_NEGOTIATE_NTLM | NTLMSSP_NEGOTIATE_UNICODE". Bits with no
	 * case here, such as 0x100 or 0x800, add nothing, and zero gives an empty string.
	 */
	public static String flagsToString(int flags) {
		StringBuffer result = new StringBuffer();
		if (0 != (flags & 0x80000000)) {
			result.append("NTLMSSP_NEGOTIATE_56");
		}
		if (0 != (flags & 0x40000000)) {
			// The separator is added only after something has been appended, so the first name has
			// no leading " | ".
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_KEY_EXCH");
		}
		if (0 != (flags & 0x20000000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_128");
		}
		if (0 != (flags & 0x02000000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_VERSION");
		}
		if (0 != (flags & 0x00800000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_TARGET_INFO");
		}
		if (0 != (flags & 0x00400000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_REQUEST_NON_NT_SESSION_KEY");
		}
		if (0 != (flags & 0x00100000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_IDENTIFY");
		}
		if (0 != (flags & 0x00080000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY");
		}
		if (0 != (flags & 0x00040000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_TARGET_TYPE_SHARE");
		}
		if (0 != (flags & 0x00020000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_TARGET_TYPE_SERVER");
		}
		if (0 != (flags & 0x00010000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_TARGET_TYPE_DOMAIN");
		}
		if (0 != (flags & 0x00008000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_ALWAYS_SIGN");
		}
		if (0 != (flags & 0x00002000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_OEM_WORKSTATION_SUPPLIED");
		}
		if (0 != (flags & 0x00001000)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_OEM_DOMAIN_SUPPLIED");
		}
		if (0 != (flags & 0x00000400)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_NT_ONLY");
		}
		if (0 != (flags & 0x00000200)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_NTLM");
		}
		if (0 != (flags & 0x00000080)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_LM_KEY");
		}
		if (0 != (flags & 0x00000040)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_DATAGRAM");
		}
		if (0 != (flags & 0x00000020)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_SEAL");
		}
		if (0 != (flags & 0x00000010)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_SIGN");
		}
		if (0 != (flags & 0x00000004)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_REQUEST_TARGET");
		}
		if (0 != (flags & 0x00000002)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLM_NEGOTIATE_OEM");
		}
		if (0 != (flags & 0x00000001)) {
			if (result.length() > 0) result.append(" | ");
			result.append("NTLMSSP_NEGOTIATE_UNICODE");
		}
		return result.toString();
	}
}
