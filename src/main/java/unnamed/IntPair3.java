/*
 * Plain mutable pair of two package-visible int fields, first and second, with no behaviour.
 */
package unnamed;

public final class IntPair3
{
    int first;
    int second;
}
