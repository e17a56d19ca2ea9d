/*
 * Mutable holder of four integers, each starting at zero.
 */
package unnamed;

public final class Counters {
	public int first = 0;
	public int second = 0;
	// TS_UD_SC_CORE fields
	public int version = 0;
	public int requestedProtocols = 0;

	public Counters() {
	}
	
}
