/*
 * Holds one int that holders can change in place through value.
 */
package unnamed;

/**
 * A mutable integer.
 */
public final class IntBox {
  private int unusedPadding = 0;
  public int value;

  public IntBox(int value) {
    this.value = value;
  }
}
