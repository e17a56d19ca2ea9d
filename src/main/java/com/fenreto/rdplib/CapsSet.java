package com.fenreto.rdplib;

public class CapsSet {
	
	public CapabilityData _capabilityData = null;
	
	CapsSet() {
	}

	CapsSet(CapabilityData capabilityData) {
		_capabilityData = capabilityData;
	}

	public int Extract(ReceivingBuffer buffer, int offset) throws RdplibException {
		
		/*
			Capability Header (4 bytes): Capability Set Header. This field MUST be
			 present. The format is described in section 2.2.1.13.1.1.1.
			Capability Set Data (variable): The actual contents of the Capability
			 Set. The format of this data is described by the individual
			 capability set structure descriptions between sections 2.2.7 and
			 2.2.12. The size of the data in this field is indicated in the
			 lengthCapability field of the Capability Set Header, which is
			 described in section 2.2.1.13.1.1.1. 
		 */
		
		int new_offset = offset;
		
		// Capability Header
		//	Capability Set Type (2 bytes): A 16-bit, unsigned integer. The type of
		//	 capability set included in the Capability Set Data field.
		int capabilitySetType = buffer.get16LsbFirst(new_offset); new_offset += 2;
		
		//  Length Capability (2 bytes): A 16-bit, unsigned integer. The combined length of 
		//	 the Capability Set Type and Capability Set Data fields.
		int lengthCapability = buffer.get16LsbFirst(new_offset); new_offset += 2;
		
		if (lengthCapability < 4) {
			throw new RdplibException("received incorrect capability set length: " + lengthCapability);
		}
		
		_capabilityData = CapabilityData.create(capabilitySetType);
		
		if (_capabilityData != null) {
			_capabilityData.parse(buffer, new_offset, lengthCapability - 4);
		}

		new_offset += lengthCapability - 4;
				
		return new_offset;
	}
	
	public int Apply(SendingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		new_offset = _capabilityData.apply(buffer, new_offset) + 2;
		
		//	Length Capability (2 bytes): A 16-bit, unsigned integer. The combined length of the Capability Set Type and 
		// Capability Set Data fields.
		buffer.set16LsbFirst(new_offset, new_offset - offset + 2); new_offset += 2;
		//	Capability Set Type (2 bytes): A 16-bit, unsigned integer. The type of capability 
		//  set included in the Capability Set Data field.
		buffer.set16LsbFirst(new_offset, _capabilityData.getType()); new_offset += 0;

		
		return new_offset;
	}

}
