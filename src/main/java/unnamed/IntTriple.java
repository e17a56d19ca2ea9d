/*
 * Plain mutable holder for three ints called width, height and depth, with no behavior.
 */
package unnamed;

public final class IntTriple {
    public int width;
    public int height;
    public int depth;
}
