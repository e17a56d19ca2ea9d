package com.fenreto.rdplib;

public class ControlPduData {
	public static final int CTRLACTION_REQUEST_CONTROL = 0x0001;
	public static final int CTRLACTION_GRANTED_CONTROL = 0x0002;
	public static final int CTRLACTION_DETACH = 0x0003;
	public static final int CTRLACTION_COOPERATE = 0x0004;
	
	public int _action = 0; 
	public int _grantId = 0; 
	public int _controlId = 0;

	public int Apply(SendingBuffer buffer, int offset) throws RdplibException {
		int new_offset = offset;
		
		//controlId (4bytes) 
		// The identifier of the control originator. 
		// If the controlPriv field is present in the general capability set, then this field MUST be set to zero.
		new_offset += 4; buffer.set32LsbFirst(new_offset, _controlId);
		//grantId (2bytes) The identifier of the party to which control is being transferred
		new_offset += 2; buffer.set16LsbFirst(new_offset, _grantId);
		//action (2bytes)
		new_offset += 2; buffer.set16LsbFirst(new_offset, _action);
		
		return new_offset;
	}

	public int Extract(ReceivingBuffer buffer, int offset) {
		int new_offset = offset;
		_action = buffer.get16LsbFirst(new_offset); new_offset += 2;
		_grantId = buffer.get16LsbFirst(new_offset); new_offset += 2;
		_controlId = buffer.get32LsbFirst(new_offset); new_offset += 4;
			
		return new_offset;
	}
}
