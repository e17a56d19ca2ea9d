/*
 * Mutable pair of ints, first and second, both starting at 0.
 */
package unnamed;

public final class PointPair
{
    public int first;
    public int second;
}
