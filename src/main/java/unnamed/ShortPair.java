package unnamed;

/**
 * Two 16-bit values read as a pair, such as a pointer's hot spot (x in first, y in second).
 */
public final class ShortPair {
    public int first = 0;
    public int second = 0;
}
