/*
 * UnicodeStringRecord variant whose getAvId reports identifier 3.
 */
package unnamed;

public final class ThreeByteEntry extends UnicodeStringRecord {
 
  @Override
  public final int getAvId() { return 3; }
}
