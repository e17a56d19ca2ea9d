/*
 * Encodes and skips BER domain parameter sequences for the MCS connect PDUs. Apply writes
 * backwards: each value goes in before the one that precedes it on the wire, and the SEQUENCE
 * header is written last, so the eight integers appear in the reverse of the order they are
 * written here.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

class BerDomainParameters {

	private static final int _maxHeight = 1;
	private static final int _numPriorities = 1;
	private static final int _minThroughput = 0;
	private static final int _protocolVersion = 2;

	/**
	 * These limits belong to each instance and are set once by the constructor, while the four
	 * constants above are shared by every instance.
	 */
	private int _maxChannelIds = 0;
	private int _maxUserIds = 0;
	private int _maxTokenIds = 0;
	private int _maxMCSPDUsize = 0;

	BerDomainParameters(int maxChannelIds, int maxUserIds, int maxTokenIds, int max_pdu_size) {
		_maxChannelIds = maxChannelIds;
		_maxUserIds = maxUserIds;
		_maxTokenIds = maxTokenIds;
		_maxMCSPDUsize = max_pdu_size;
	}

	/**
	 * On the wire this yields maxChannelIds, maxUserIds, maxTokenIds, numPriorities,
	 * minThroughput, maxHeight, maxMCSPDUsize and protocolVersion. They are wrapped in a SEQUENCE
	 * whose length is the number of bytes written since offset.
	 */
	public int Apply(SendingBuffer sb, int offset) {
		int new_offset = offset;
		new_offset = BerInteger.Apply(sb, new_offset, _protocolVersion);
		new_offset = BerInteger.Apply(sb, new_offset, _maxMCSPDUsize);
		new_offset = BerInteger.Apply(sb, new_offset, _numPriorities);
		new_offset = BerInteger.Apply(sb, new_offset, _minThroughput);
		new_offset = BerInteger.Apply(sb, new_offset, _maxHeight);
		new_offset = BerInteger.Apply(sb, new_offset, _maxTokenIds);
		new_offset = BerInteger.Apply(sb, new_offset, _maxUserIds);
		new_offset = BerInteger.Apply(sb, new_offset, _maxChannelIds);

		return BerHeader.Apply(sb, new_offset, McsConnectInitialHeader.BER_TAG_SEQUENCE, new_offset - offset);
	}

	/**
	 * Only the SEQUENCE tag is checked; the content is skipped by its length without being
	 * decoded.
	 */
	public static int Extract(ReceivingBuffer rb, int offset) throws RdplibException {
		int new_offset = offset;

		BerHeader berHeader = new BerHeader();
		new_offset = berHeader.Extract(rb, new_offset, McsConnectInitialHeader.BER_TAG_SEQUENCE);
		new_offset += berHeader._length;
		return new_offset;
	}

}
