/*
 * Writes the slow-path event header: a 16-bit message type and four pad bytes.
 */
package com.fenreto.rdplib;

public class InputEventHeader
{
	public static final int INPUT_EVENT_SCANCODE  =  0x0004;
	public static final int INPUT_EVENT_UNICODE  =   0x0005;
	public static final int INPUT_EVENT_MOUSE    =  (int) 0x8001;
	public static final int INPUT_EVENT_MOUSEX   =  (int) 0x8002;
	public static final int INPUT_EVENT_SYNC     =  (int) 0x0000;


	int messageType = 0; //Warning! not signed

	public int Apply(SendingBuffer data, int offset) throws RdplibException
	{
		int new_offset = offset;
		// Advances by two before writing messageType, then by four before writing the zero pad.
		// The returned value is offset + 6.
		new_offset += 2;
		data.set16LsbFirst(new_offset, messageType);
		new_offset += 4;
 		data.set32LsbFirst(new_offset,  0);  //4 bytes of Pad
		return new_offset;
	}
}
