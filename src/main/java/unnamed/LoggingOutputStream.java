/*
 * Abstract OutputStream base that gives subclasses a byte buffer for collecting output and keeps
 * the charset name it was built with.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public abstract class LoggingOutputStream extends OutputStream {

	protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private String charsetName;

	public LoggingOutputStream(String charsetName) {
		this.charsetName = charsetName;
	}
}
