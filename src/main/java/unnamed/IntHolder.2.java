package unnamed;

/**
 * Mutable box for a single int, starting at zero.
 */
public final class IntHolder
{
    public int value;
}
