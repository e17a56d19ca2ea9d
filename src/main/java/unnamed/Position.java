/*
 * Mutable column and row pair, both starting at zero.
 */
package unnamed;

public final class Position {
    public int column = 0;
    public int row = 0;
}
