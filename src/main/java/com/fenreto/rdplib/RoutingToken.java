package com.fenreto.rdplib;

//
// Routing token: a variable length string terminated by \r\n.
//
public class RoutingToken
{
	public String _value;
	
	RoutingToken( String token )
	{
		// Stored with the terminating CR LF already appended, so its length includes those two
		// characters.
		_value = token + "\r\n";
	}
	
	public int Apply( SendingBuffer buffer, int offset )
	{
		int new_offset = offset + _value.length();
		buffer.setAsciiString( new_offset, _value );
		return new_offset;
	} 
}
