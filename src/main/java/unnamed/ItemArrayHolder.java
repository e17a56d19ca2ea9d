/*
 * Wraps an IntBox array by reference; the constructor stores the caller's array without copying
 * it.
 */
package unnamed;

public final class ItemArrayHolder {
    public IntBox[] items;

    public ItemArrayHolder(IntBox[] items) {
        this.items = items;
    }
}
