/*
 * Mutable holder for one int, starting at zero.
 */
package unnamed;

public final class IntHolder2 {
    public int value = 0;
}
