package com.fenreto.rdplib;

import java.util.Vector;

public class ConfirmActivePdu {
	Vector<CapsSet> _tsCapsSets = new Vector<CapsSet>();
	int _originatorId = 0;
	int _shareId = 0;
	int _userId = 0;


	public int Apply(SendingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;

		for (int i = 0; i < _tsCapsSets.size(); ++i) {
			new_offset = _tsCapsSets.get(i).Apply(buffer, new_offset);
		}
		
		
		// pad2Octets
		new_offset += 2;
		
		// numberCapabilities (2 bytes)
		new_offset += 2; buffer.set16LsbFirst(new_offset, _tsCapsSets.size()); 
		// lengthCombinedCapabilities: combined size in bytes of the numberCapabilities,
		// pad2Octets, and capabilitySets fields.
		int lengthCombinedCapabilities = new_offset - offset;

		int offsetSourcedescriptor = new_offset;
		
		// sourceDescriptor (variable): "MSTSC" encoded as an ASCII string with null-termination,
		// written from the end towards the start.
		new_offset += 2; buffer.set16MsbFirst(new_offset, 0x4300);
		new_offset += 4; buffer.set32MsbFirst(new_offset, 0x4D535453);
		int lengthSourceDescriptor = (new_offset - offsetSourcedescriptor);
		
		new_offset += 2; buffer.set16LsbFirst(new_offset, lengthCombinedCapabilities);
		new_offset += 2; buffer.set16LsbFirst(new_offset, lengthSourceDescriptor);
		new_offset += 2; buffer.set16LsbFirst(new_offset, _originatorId);
		new_offset += 4; buffer.set32LsbFirst(new_offset, _shareId);
		
		return new_offset;
	}

}
