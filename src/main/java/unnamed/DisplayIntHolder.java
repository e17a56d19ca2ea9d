/*
 * Mutable holder for one int, starting at 0.
 */
package unnamed;

public final class DisplayIntHolder
{
    public int value = 0;
}
