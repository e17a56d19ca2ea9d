package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

/**
 * Base for elements that are parsed, encoded and dispatched to an AudioInputDynVc.
 */
public abstract class PduElement {
	/** The MS-RDPEAI MessageId that precedes the body, e.g. 1 for a version PDU. */
	public abstract int getMessageId();

	public abstract int parse(ReceivingBuffer bb, int offset);

	public abstract int encode(GrowableByteBuffer bb);

	public abstract void visit(AudioInputDynVc destination) throws IOException, RdplibException, InterruptedException;
}
