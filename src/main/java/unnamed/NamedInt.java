package unnamed;

/**
 * This is just a key-value pair, the key is a name and the value is an integer.
 *
 */
public final class NamedInt {
  public String name = "";
  public int value = 0;

  public NamedInt(final String name, final int value) {
    this.name = name;
    this.value = value;
  }

}
