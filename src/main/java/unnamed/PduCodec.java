/*
 * The contract for a PDU that accepts a clipboard visitor and encodes or decodes itself.
 */
package unnamed;

public interface PduCodec {
	
	 void visit(ClipboardAccess visitor);

	 int encodePdu(GrowableByteBuffer buffer);

	 int decodePdu(ReceivingBuffer buffer, int position, int length);
	
}
