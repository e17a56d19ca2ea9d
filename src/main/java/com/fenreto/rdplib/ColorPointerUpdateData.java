/*
 * Decodes a colour pointer update from a receiving buffer: a header of little-endian 16-bit fields
 * around a Point16 hot spot, then the XOR mask bytes, then the AND mask bytes.
 */
package com.fenreto.rdplib;

public class ColorPointerUpdateData {
	int						_cacheIndex = 0;
	public Point16			_hotSpot = new Point16();
	public int						_width = 0;
	public int						_height = 0;
	int						_lengthAndMask = 0;
	int						_lengthXorMask = 0;
	public byte[]			_xorMaskData = null;
	public byte[]			_andMaskData = null;
	
	public int parse(ReceivingBuffer buffer, int offset) {
		int newOffset = offset;
		
		_cacheIndex = buffer.get16LsbFirst(newOffset); newOffset += 2;
		newOffset = _hotSpot.parse(buffer, newOffset);
		_width = buffer.get16LsbFirst(newOffset); newOffset += 2;
		_height = buffer.get16LsbFirst(newOffset); newOffset += 2;
		_lengthAndMask = buffer.get16LsbFirst(newOffset); newOffset += 2;
		_lengthXorMask = buffer.get16LsbFirst(newOffset); newOffset += 2;
		
		// The AND length is read before the XOR length, but the XOR data comes first; a zero
		// length gives an empty array, and parse returns the offset just past the AND mask.
		_xorMaskData = new byte[_lengthXorMask];
		buffer.getByteArray(newOffset, _xorMaskData, 0, _lengthXorMask);
		newOffset += _lengthXorMask;

		_andMaskData = new byte[_lengthAndMask];
		buffer.getByteArray(newOffset, _andMaskData, 0, _lengthAndMask);
		newOffset += _lengthAndMask;
		
		return newOffset;
	}
}
