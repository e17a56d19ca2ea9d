/*
 * Reads one attribute-value block from a buffer. read switches the buffer to little-endian, takes
 * an unsigned 16-bit id and builds the matching subclass for ids 0 to 10. That subclass's
 * readFields then consumes the rest of the block, and any other id throws. Subclasses report their
 * id through getAvId and serialize through write, which returns the advanced offset.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Attribute-value block; the concrete type is chosen by the AvId read first.
 */
public abstract class AvIdBlock {

	public static AvIdBlock read(ByteBuffer inBuffer) {
		inBuffer.order(ByteOrder.LITTLE_ENDIAN);
		int avId = inBuffer.getShort() & 0xFFFF;

		AvIdBlock adt = null;

		switch (avId) {

		case 0:
			adt = new PaddingBlock2();
			break;

		case 1:
			adt = new ConstantTypeOneBlock();
			break;

		case 2:
			adt = new ConstantTypeTwoBlock();
			break;

		case 3:
			adt = new ThreeByteEntry();
			break;

		case 4:
			adt = new FourByteEntry();
			break;

		case 5:
			adt = new LevelFiveHandler();
			break;

		case 6:
			adt = new ShortHeaderPdu();
			break;

		case 7:
			adt = new LongValueBlock();
			break;

		case 8:
			adt = new TsRfxCapsBlock();
			break;

		case 9:
			adt = new Version9Block();
			break;

		case 10:
			adt = new VariableBlob();
			break;

		default:
			throw new  RuntimeException("Unexpected AvId=" + avId);
		}

		// readFields starts right after the two id bytes, and the buffer stays little-endian for
		// the caller afterwards.
		adt.readFields(inBuffer);
		return adt;
	}

	protected abstract void readFields(ByteBuffer inBuffer); 
	public abstract int write(GrowableByteBuffer writer, int i);
	public abstract int getAvId();
}
