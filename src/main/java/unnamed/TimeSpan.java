/*
 * Holds a start and an end long value, visible within the package.
 */
package unnamed;

public final class TimeSpan {
    long start,end;
}
