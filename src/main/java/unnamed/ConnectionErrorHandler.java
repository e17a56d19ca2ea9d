/*
 * Turns an NTLM connection failure into an RdplibException carrying an ErrorDialogTask, and offers
 * a static encoder for arrays of NamedInt.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class ConnectionErrorHandler implements  NtlmConnection.ErrorListener  {
	/**
	 * Leaves factory null, but the task thrown by onFailure reads factory.activity, so the package
	 * constructor is the one that works with onFailure.
	 */
	public ConnectionErrorHandler() {
	}

	ConnectionErrorHandler(TransportFactory factory) {
		this.factory = factory;
	}
	
	TransportFactory factory;
	
	public static int encodeArray(GrowableByteBuffer bb, NamedInt[] array) {
		 int length = 0;
		 final int startOffset = length;
		 // startOffset is always 0, so offsets equal the running length. Elements go in from last
		 // to first, each as its value at length + 4 followed by its name through
		 // writeFixedString.
		 for (int i = 0; i < array.length; i++) {
			 NamedInt element = array[array.length - i - 1];
			 length += 4;
			 final int intObject = element.value;
			 bb.putIntLittleEndian(startOffset + length, intObject);
			 
			 length = PacketStringWriter.writeFixedString(bb, element.name, startOffset + length) - startOffset;
			 
		 }

		 // the number of elements
		 length += 4;	         
		 final int intObject = array.length;
		 bb.putIntLittleEndian(startOffset + length, intObject);

		 final int offset = startOffset + length;
		 // The element count goes in after all elements, then the header with type 49155 covers
		 // the whole length.
		 return PacketHeaderWriter.writeHeader(bb, offset, 49155, length + 0);
	}
	
	@Override
	public final void onFailure() throws RdplibException {
		throw new RdplibException(new ErrorDialogTask(this));
	}
}
