/*
 * Mutable holder for a start and an end index, with package-visible fields and no behaviour.
 */
package unnamed;

public final class IndexRange
{
    int start;
    int end;
}
