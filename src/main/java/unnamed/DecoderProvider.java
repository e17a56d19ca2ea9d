/*
 * Supplies the NativeRemoteFxDecoder that each new RemoteFxLayer is built with.
 */
package unnamed;

import com.fenreto.rdplib.remotefx.NativeRemoteFxDecoder;

public interface DecoderProvider {
	public abstract NativeRemoteFxDecoder getDecoder();
}
