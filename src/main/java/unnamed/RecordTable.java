/*
 * Holds a table of KeyHolder entries; both the array and the recorded capacity end up at 256.
 */
package unnamed;

public final class RecordTable {
    KeyHolder[] entries;
    private int capacity;

    public RecordTable() {
        super();
        entries = new KeyHolder[128];
        entries = new KeyHolder[256];
        capacity = 256;
    }
}
