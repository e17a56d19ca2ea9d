/*
 * Builds a complete RTS PDU that acknowledges received data on one channel: a flow-control ack
 * command followed by the destination-3 command, with an RTS header in front.
 */
package unnamed;

import java.util.UUID;

public final class FlowControlAckWithDestinationPdu implements Encodable {
	private FlowControlAckCommand ackCommand = new FlowControlAckCommand();

	FlowControlAckWithDestinationPdu(UUID channelId, int availableWindow,
			int bytesReceived) {
		super();
		ackCommand.connectionId.uuid = channelId;
		ackCommand.bytesReceived = bytesReceived;
		ackCommand.availableWindow = availableWindow;
	}

	@Override
	public final int encodeTo(GrowableByteBuffer writer) {

		// The commands are encoded first and the header last, because the writer grows toward the
		// start of its buffer; n is the size of the command bytes so far.
		int n = ackCommand.write(writer, 0);
		n = DestinationCommand.ALTERNATE_INSTANCE.write(writer, n);

		// RTS PDU header: two commands, flow control ack flags
		RtsHeader header = new RtsHeader();
		header.headerByte0 = 5;
		header.headerByte1 = 0;
		header.headerByte2 = 20;
		header.headerByte3 = 3;
		header.secondaryLength = 0;
		header.dataLength = 0;
		// The primary length is the size of the whole PDU: 20 header bytes plus the n command
		// bytes.
		header.primaryLength = n + 20;
		header.attributeLength = 2;
		// trailerLength is the command count (dispatchPdu reads exactly that many commands), and
		// attributeLength 2 is the flags value that dispatchPdu treats as a flow-control ack.
		header.trailerLength = 2;
		return header.writeTo(writer, n);
	}

	@Override
	public final String toString() {
		return "FlowControlAckWithDestinationRtsPdu: mFlowControlAckCommand="
				+ ackCommand.toString();
	}

}
