package unnamed;

/**
 * Two mutable counters, both starting at zero.
 */
public final class Counters {
	public int first = 0;
	public int second = 0;

	public Counters() {
	}
	
}
