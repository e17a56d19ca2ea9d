/*
 * Holds a long total alongside an array of ContactUpdate items and has no logic of its own.
 */
package unnamed;

public final class TaggedItems {
    public long total;
    public ContactUpdate[] items;
}
