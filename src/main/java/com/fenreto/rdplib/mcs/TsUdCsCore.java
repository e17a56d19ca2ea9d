/*
 * Serializes the client core settings into a SendingBuffer, advancing the offset by each field's
 * width before writing it, from serverSelectedProtocol first to the version last, and then adds
 * the user-data header. Every public field starts at zero or empty, so callers set them before
 * calling Apply.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

public class TsUdCsCore {
	public static final int RDP4_CLIENT_VERSION = 0x00080001;
	public static final int RDP5_AND_HIGHER_CLIENT_VERSION = 0x00080004;
	public int _desktopWidth = 0;
	public int _desktopHeight = 0;
	public int _colorDepth = 0;
	public int _keyboardLayout = 0;
	public int _clientBuild = 0;
	public String _clientName = "";
	public int _keyboardType = 0;
	public int _keyboardSubType = 0;
	public int _keyboardFunctionKey = 0;
	public String _imeFileName = "";
	public int _postBeta2ColorDepth = 0;
	public int _highColorDepth = 0;
	public int _supportedColorDepths = 0;
	public int _earlyCapabilityFlags = 0;
	public String _clientDigProductId = "";
	public int mServerSelectedProtocol;
	private static final int _serialNumber = 0;

	/**
	 * Returns the offset from TsUdHeader.Apply. The body length passed there is the sum of all the
	 * steps, 210 bytes, so the header records 214.
	 */
	public int Apply(SendingBuffer buffer, int offset) {
		int new_offset = offset;
		
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, mServerSelectedProtocol);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _serialNumber);
		// Each 64-byte string slot holds 32 two-byte units, so the 31-character limit leaves one
		// unit beyond the text. The 32-byte client name slot likewise takes 15 characters.
		new_offset += 64;
		buffer.setUnicodeStringTruncated(new_offset, _clientDigProductId, 31);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _earlyCapabilityFlags);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _supportedColorDepths);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _highColorDepth);
		new_offset += 4;
		// A four-byte zero fills this slot whatever the fields hold.
		buffer.set32LsbFirst(new_offset, 0);
		int clientProductId = 1;
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, clientProductId);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _postBeta2ColorDepth);
		new_offset += 64;
		buffer.setUnicodeStringTruncated(new_offset, _imeFileName, 31);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, _keyboardFunctionKey);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, _keyboardSubType);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, _keyboardType);
		new_offset += 32;
		buffer.setUnicodeStringTruncated(new_offset, _clientName, 15);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, _clientBuild);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, _keyboardLayout);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0xAA03);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _colorDepth);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _desktopHeight);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, _desktopWidth);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, RDP5_AND_HIGHER_CLIENT_VERSION);
		return TsUdHeader.Apply(buffer, new_offset,
				0xC001, new_offset - offset);
	}
}
