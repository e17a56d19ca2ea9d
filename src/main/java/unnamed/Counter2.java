/*
 * Mutable holder for a single int count that starts at zero.
 */
package unnamed;

public final class Counter2 {
    public int count = 0;
}
