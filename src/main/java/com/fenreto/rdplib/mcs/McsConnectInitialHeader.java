/*
 * Builds the BER MCS connect-initial header around client user data already in the buffer. Apply
 * writes backwards from the user data outwards: the user data's octet-string header, the maximum,
 * minimum and target domain parameters, the upward flag, the two domain selectors, and finally the
 * connect-initial tag with the total length. On the wire they therefore appear in reverse order.
 * _user_data_size must be set before Apply is called.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.SendingBuffer;

public class McsConnectInitialHeader {

	// BER is used in MCS Connect-initial and MCS Connect-response PDUs

	// BER tags constants:
	public static final boolean upwardFlag = true; //must be 1

	public static final int BER_TAG_BOOLEAN = 1;
	public static final int BER_TAG_INTEGER = 2;
	public static final int BER_TAG_OCTET_STRING = 4;
	public static final int BER_TAG_ENUMERATED = 10;

	public static final int BER_TAG_SEQUENCE = 0x30;
	public static final int BER_TAGCONNECT_RESPONSE = 0x7f66; // Connect Response
	public static final int BER_TAG_CONNECT_INITIAL = 0x7f65; // Connect Initial (0x7f65 = 32613)

	/**
	 * These are static and shared by all instances, and BerDomainParameters encodes each one as a
	 * SEQUENCE of eight integers.
	 */
	private static final BerDomainParameters targetParameters = new BerDomainParameters(34, 2, 0, 0xffff);
	private static final BerDomainParameters minimumParameters = new BerDomainParameters(1, 1, 1, 1056);
	private static final BerDomainParameters maximumParameters = new BerDomainParameters(65535, 64535, 65535, 65535);

	public byte[] callingDomainSelector = null;
	public byte[] calledDomainSelector = null;

	/**
	 * This value sizes both the user data's octet-string header and the outer connect-initial
	 * length.
	 */
	int _user_data_size = 0;

	public int Apply(SendingBuffer sb, int offset) {
		int new_offset = offset;

		new_offset = BerHeader.Apply(sb, new_offset, BER_TAG_OCTET_STRING, _user_data_size);
		new_offset = maximumParameters.Apply(sb, new_offset);
		new_offset = minimumParameters.Apply(sb, new_offset);
		new_offset = targetParameters.Apply(sb, new_offset);
		// The boolean's value byte is written first, then its header with length 1, giving 01 01
		// ff on the wire.
		new_offset += 1;
		// upwardFlag = TRUE
		sb.set8(new_offset, 0xff);
		new_offset = BerHeader.Apply(sb, new_offset, BER_TAG_BOOLEAN, 1);

		// Called Domain Selector
		calledDomainSelector = new byte[1];
		// Both selectors are replaced by a single byte 1 on every call, which overwrites anything
		// assigned to the public fields beforehand.
		calledDomainSelector[0] = 1;
		if (calledDomainSelector != null) {
			new_offset += calledDomainSelector.length;
			sb.setByteArray(new_offset, calledDomainSelector);
			new_offset = BerHeader.Apply(sb, new_offset, BER_TAG_OCTET_STRING, calledDomainSelector.length);
		} else {
			new_offset = BerHeader.Apply(sb, new_offset, BER_TAG_OCTET_STRING, 0);
		}

		// Calling Domain Selector
		callingDomainSelector = new byte[1];
		callingDomainSelector[0] = 1;
		if (callingDomainSelector != null) {
			new_offset += callingDomainSelector.length;
			sb.setByteArray(new_offset, callingDomainSelector);
			new_offset = BerHeader.Apply(sb, new_offset, BER_TAG_OCTET_STRING, callingDomainSelector.length);
		} else {
			new_offset = BerHeader.Apply(sb, new_offset, BER_TAG_OCTET_STRING, 0);
		}

		// The outer length counts everything written here plus the user data, which follows these
		// headers on the wire.
		return BerHeader.Apply(sb, new_offset, BER_TAG_CONNECT_INITIAL, new_offset + _user_data_size - offset);
	}

}
