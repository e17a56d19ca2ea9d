/*
 * Plain holder pairing a long time value with int flags.
 */
package unnamed;

public final class TimeStamp {
   public long time;
   public int flags;
}
