/*
 * Plain holder of a name, a value and an index, which start as empty strings and zero rather than
 * null.
 */
package unnamed;

public final class NamedValue {
    public String name = "";
    public String value = "";
    public int index = 0;
}
