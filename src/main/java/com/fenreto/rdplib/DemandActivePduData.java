package com.fenreto.rdplib;

public class DemandActivePduData {
	
	public int					_shareId = 0;
	public int					_lengthSourceDescriptor = 0;
	public int					_lengthCombinedCapabilities = 0;
	public int					_numberCapabilities = 0;
	public CapsSet[]			_capabilitySets = null;
	
	public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		/*
		 shareId (4 bytes): A 32-bit, unsigned integer. The share identifier
		  for the packet (see [T128] section 8.4.2 for more information
		  regarding share IDs).
		 
		lengthSourceDescriptor (2 bytes): A 16-bit, unsigned integer. The
		 size in bytes of the sourceDescriptor field. This field MUST be in
		 the range 0x0001 to 0xFFFF.
    	 
    	lengthCombinedCapabilities (2 bytes): A 16-bit, unsigned integer. The
    	 combined size in bytes of the numberCapabilities, pad2Octets, and
    	 capabilitySets fields.
    	 
    	sourceDescriptor (variable): A variable-length array of bytes in
    	 length (including the null-terminator) as specified by the
    	 lengthSourceDescriptor field. The source descriptor. This field
    	 MUST be present and MUST contain the value "RDP" encoded as an
    	 ASCII string with null-termination.
    	 
		numberCapabilities (2 bytes): A 16-bit, unsigned integer. The number
		 of capability sets included in the Demand Active PDU.
		 
		 pad2Octets (2 bytes): A 16-bit, unsigned integer. Padding. Values in
		  this field MUST be ignored.
		  
		 capabilitySets (variable): An array of Capability Set (section
		  2.2.1.13.1) structures. The capability sets that constitute the
		  Demand Active PDU.
    	 
    	sessionId (4 bytes): A 32-bit, unsigned integer. The session identifier.
    	  This field is ignored by the client.

		 */
		
		_shareId = buffer.get32LsbFirst(new_offset); new_offset += 4;
		_lengthSourceDescriptor = buffer.get16LsbFirst(new_offset); new_offset += 2;
		_lengthCombinedCapabilities = buffer.get16LsbFirst(new_offset); new_offset += 2;
		
		int sourceDescriptor = buffer.get32MsbFirst(new_offset); new_offset += 4; 
		// check source desriptor is 'RDP\0' 
		if (sourceDescriptor  != 0x52445000) {
			throw new RdplibException("recieved incorrect source descriptor in Demand Active PDU: " + sourceDescriptor);
		}
		
		_numberCapabilities = buffer.get16LsbFirst(new_offset); new_offset += 2;		
		new_offset += 2;

		_capabilitySets = new CapsSet[_numberCapabilities];
		
		for (int i = 0; i < _numberCapabilities; ++i) {
			_capabilitySets[i] = new CapsSet();			
			new_offset = _capabilitySets[i].Extract(buffer, new_offset);
		}
		
		new_offset += 4;
		
		return new_offset;
	}
}
