/*
 * Holds the input capability set: keyboard type, layout and function keys, the IME file name and
 * the input flags. parse reads these from a received buffer. apply writes them into a sending
 * buffer in the reverse of that order, and beProcessed passes the parsed set to the RDP layer.
 */
package com.fenreto.rdplib;

public class InputCapabilityData extends CapabilityData //TS_INPUT_CAPABILITYSET
{
	/**
	 * Bit values combined in inputFlags.
	 */
	public static final int INPUT_FLAG_SCANCODES = 0x0001;
	public static final int INPUT_FLAG_MOUSEX = 0x0004;
	public static final int INPUT_FLAG_FASTPATH_INPUT = 0x0008;
	public static final int INPUT_FLAG_UNICODE = 0x0010;
	public static final int INPUT_FLAG_FASTPATH_INPUT2 = 0x0020;

	public String imeFileName = "";
	public int keyboardFunctionKey = 0;
	public int mKeyboardType = 0;
	public int keyboardSubType = 0;
	public int keyboardLayout = 0;
	public int inputFlags = 0;
	
	@Override
	public int getType()
	{
		return 13;
	}

	@Override
	public void beProcessed(RdpLayer rdpLayer)
	{
		rdpLayer.processServerCapabilityData(this);
	}
	@Override
	public int apply(SendingBuffer data, int offset)
	{
		// The offset is advanced by each field's size before that field is written. The fields go
		// out in the reverse of parse's order, starting with the 64-byte name field, so the
		// returned offset is where inputFlags was written.
		int new_offset = offset;
		new_offset += 64;
		data.setUnicodeStringTruncated(new_offset, imeFileName, 31);
		new_offset += 4;
		data.set32LsbFirst(new_offset, keyboardFunctionKey);
		new_offset += 4;
		data.set32LsbFirst(new_offset, mKeyboardType);
		new_offset += 4;
		data.set32LsbFirst(new_offset, keyboardSubType);
		new_offset += 4;
		data.set32LsbFirst(new_offset, keyboardLayout);
		new_offset +=2;
		// Fills the same two bytes that parse skips after inputFlags.
		data.set16LsbFirst(new_offset, 0);
		new_offset +=2;
		data.set16LsbFirst(new_offset, inputFlags);
		return new_offset;
	}

	@Override
	public int parse(ReceivingBuffer data, int offset, int length)
	{
		int new_offset = offset;
		inputFlags = (int)data.get16LsbFirst(new_offset);
		new_offset +=2;
		// Skips two bytes between inputFlags and keyboardLayout.
		new_offset +=2;
		keyboardLayout = (int)data.get32LsbFirst(new_offset);
		new_offset += 4;
		keyboardSubType = (int)data.get32LsbFirst(new_offset);
		new_offset += 4;
		mKeyboardType = (int)data.get32LsbFirst(new_offset);
		new_offset += 4;
		keyboardFunctionKey = (int)data.get32LsbFirst(new_offset);
		new_offset += 4;
		// Reads 62 bytes of the 64-byte name field, then moves past the whole field.
		imeFileName = data.getUnicodeString(new_offset, 62);
		new_offset += 64;
		return new_offset;
	}
}
