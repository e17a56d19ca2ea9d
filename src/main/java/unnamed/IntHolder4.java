/*
 * A mutable int holder, starting at zero, that callers can share and update.
 */
package unnamed;

public final class IntHolder4 {
	public int value = 0;
}
