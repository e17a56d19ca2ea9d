/*
 * Writes one 12-byte channel definition: the options go four bytes in and the name eight bytes
 * further, and the method returns offset plus 12.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

public class TsUdCsNetChannelDef {
	private String _name = "";
	private int _options = 0;
	
	public TsUdCsNetChannelDef(String name, int options) {
		_name = name;
		_options = options;
	}
	
	public int Apply(SendingBuffer buffer, int offset) {
		int new_offset = offset;
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, _options);
		new_offset += 8;
		buffer.setAsciiString(new_offset, _name);
		return new_offset;
	}
}
