/*
 * Writes every slow-path event in turn, then a zero pad and the event count.
 */
package com.fenreto.rdplib;

public class InputPduData //TS_INPUT_PDU_DATA
{
    InputEvent[] slowPathInputEvents = null;

	public int Apply(SendingBuffer data, int offset) throws RdplibException
	{
		int new_offset = offset;
		// slowPathInputEvents must be set before Apply is called; each event's returned offset
		// becomes the next event's start.
		for (int i = 0; i < slowPathInputEvents.length; ++i)
		{
			new_offset = slowPathInputEvents[i].apply(data, new_offset);
		}
		new_offset += 2 ;
		data.set16LsbFirst(new_offset, 0); //Pad Oct
		new_offset += 2;
		// The count is written last, at four bytes past the offset returned by the final event.
		data.set16LsbFirst(new_offset, slowPathInputEvents.length);

		return new_offset ;
	}
}
