/*
 * Builds a bind-style RTS request: a header with fixed leading bytes and three connection-id
 * commands holding the given UUIDs in order. Lengths start at zero; the caller sets them before
 * writing, as sendBindRequest does.
 */
package unnamed;

import java.util.UUID;

public final class RequestBuilder {

	RequestBuilder(UUID n1, UUID n2, UUID n3) {
	
		RtsHeader header;
		header = this.request;
		header.headerByte0 = 0x05;
		header.headerByte1 = 0x00;
		header.headerByte2 = 0x14;
		header.headerByte3 = 0x03;
		// A caller must fill primaryLength, attributeLength and trailerLength before writeTo.
		header.secondaryLength = 0;
		header.dataLength = 0;
		this.uuidOne = new ConnectionIdCommand();
		this.uuidOne.connectionId.uuid = n1;
		this.uuidTwo = new ConnectionIdCommand();
		this.uuidTwo.connectionId.uuid = n2;
		this.uuidThree = new ConnectionIdCommand();
		this.uuidThree.connectionId.uuid = n3;
	
	}

	//
	// PDU Format
	//

	RtsHeader request = new RtsHeader();
	ConnectionIdCommand uuidOne;
	ConnectionIdCommand uuidTwo;
	ConnectionIdCommand uuidThree;
	
}
