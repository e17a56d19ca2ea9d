/*
 * Pairs an ItemList with a mode; the list constructor sets mode to 1.
 */
package unnamed;

public final class IndexedPayload {
    public IndexedPayload() {
    }

    public IndexedPayload(ItemList itemList) {
        mode = 1;
        payload = itemList;
    }
    public int mode;
    public ItemList payload;

}
