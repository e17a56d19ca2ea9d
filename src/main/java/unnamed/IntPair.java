/*
 * Plain holder for two package-visible ints, with no behaviour.
 */
package unnamed;

public final class IntPair {
    int first;
    int second;
}
