/*
 * Mutable pair of int coordinates x and y, both starting at zero.
 */
package unnamed;

public final class PointHolder {
  public int x = 0;
  public int y = 0;

}
