/*
 * Reads a count of 1 or 2 bytes, with the width fixed by the constructor, from a ReceivingBuffer
 * into mDataCount and returns the offset just past it. Any other width throws RuntimeException.
 */
package com.fenreto.rdplib;

public class VariableFieldHeader 
{
	int mDataCount = 0;
	private int mLength = 0;
	
	VariableFieldHeader(int length)
	{
		mLength = length;
	}
	/**
	 * @param receivingBuffer
	 * @param offset
	 * @return new offset
	 */
	int parse(ReceivingBuffer receivingBuffer, int offset)
	{
		int new_offset = offset;
		switch(mLength)
		{
		case 1:
			mDataCount = receivingBuffer.get8(new_offset);
			new_offset++;
			break;
		case 2:
			mDataCount = receivingBuffer.get16LsbFirst(new_offset);
			new_offset +=2;
			break;
		default:
			throw new RuntimeException();
		}
		return new_offset;
	}
}
