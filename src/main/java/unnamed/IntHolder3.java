/*
 * Mutable holder for a single public int, with no behaviour.
 */
package unnamed;

public final class IntHolder3 {
    public int value;
}
