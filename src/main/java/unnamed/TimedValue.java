/*
 * Pairs a long timestamp with an int count; holds no logic.
 */
package unnamed;

public final class TimedValue {
    public long timestamp;
    public int count;
}
