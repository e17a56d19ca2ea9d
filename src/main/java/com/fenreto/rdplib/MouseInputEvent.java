/*
 * Holds one pointer event and writes it into a sending buffer as 16-bit little-endian fields: two
 * padding bytes, y, x, then the pointer flags. It then passes the buffer to an InputEventHeader
 * with message type 0x8001.
 */
package com.fenreto.rdplib;

public class MouseInputEvent extends InputEvent{

	public static final int PTRFLAGS_WHEEL = 0x0200;
	public static final int PTRFLAGS_WHEEL_NEGATIVE = 0x0100;
	/**
	 * This mask covers the rotation amount plus the negative-sign bit 0x0100.
	 */
	public static final int WheelRotationMask = 0x01FF;
	public static final int PTRFLAGS_MOVE = 0x0800;
	public static final int PTRFLAGS_DOWN = 0x8000;
	public static final int PTRFLAGS_BUTTON1 = 0x1000;
	public static final int PTRFLAGS_BUTTON2 = 0x2000;
	public static final int PTRFLAGS_BUTTON3 = 0x4000;
	
	
	public int _pointerFlags = 0;
	public int _xPos = 0;
	public int _yPos = 0;

	
	/**
	 * The constructor takes x before y, while the written order is y first.
	 */
	public MouseInputEvent(int xPos, int yPos, int pointerFlags) {
		_pointerFlags = pointerFlags;
		_xPos = xPos;
		_yPos = yPos;
	}

	@Override
	public int apply(SendingBuffer buffer, int offset) throws RdplibException
	{
		int new_offset = offset;
		
		// pad2Octets
		new_offset += 2;
		
		// yPos
		buffer.set16LsbFirst(new_offset,_yPos);
		new_offset += 2;
		
		// xPos
		buffer.set16LsbFirst(new_offset,_xPos);
		new_offset += 2;
		
		// pointerFlags
		buffer.set16LsbFirst(new_offset,_pointerFlags);
		
		// The header is given the offset of the pointer flags field, since new_offset is not
		// advanced past them. Its return value becomes this method's result.
		InputEventHeader inputEventHeader = new InputEventHeader();
		// messageType
		inputEventHeader.messageType = 0x8001;
		
		return inputEventHeader.Apply(buffer, new_offset);
	}	
}
