/*
 * Mutable box for a single int that starts at zero.
 */
package unnamed;

public final class IntHolder {
  public int value = 0;

}
