/*
 * Mutable holder for a total and three counters that start at zero.
 */
package unnamed;

public final class CounterSet
{
  public int total;
  int left = 0;
  int middle = 0;
  int right = 0;
}
