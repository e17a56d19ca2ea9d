/*
 * A mutable holder for a single int value, starting at zero.
 */
package unnamed;

public final class IntHolder5 {

	public int value = 0;

}
