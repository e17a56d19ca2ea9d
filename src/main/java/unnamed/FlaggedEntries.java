package unnamed;

/**
 * Stores a list of key-value pairs, with a boolean flag set on each of them. The pairs are initially
 * added to the list via the add() call. The access is by index in the list.
 */
public final class FlaggedEntries {
    // The number of entries in the list of entries.
    int size;

    // The optimization for up to 4 entries stored in separate attributes.
    private ObjectIdentifier key0;
    private String value0;
    private ObjectIdentifier key1;
    private String value1;
    private ObjectIdentifier key2;
    private String value2;
    private ObjectIdentifier key3;
    private String value3;

    // One bit per entry holds its flag. Entries after the first 4 are stored as key-value pairs in
    // the overflow array.
    private int flags;
    private Object[] overflow;

    /**
     * Adds the given key-value pair to the list of entries, and sets the flag from the passed
     * parameter. The entries are then accessed using getKey(), getValue() and isFlagged() apropriate
     * methods. There can be up to 32 flagged entries added, trying to add more will throw an exception.
     * @param key The key for the new entry.
     * @param value The value for the new entry.
     * @param flag The flag of the new entry.
     */
    public final void add(ObjectIdentifier key, String value, boolean flag) {
        // The cap is 32 because each entry's flag is one bit of an int. All checks run before
        // anything is stored, so a rejected call leaves the list unchanged.
        if (size >= 32) {
            throw new UnsupportedOperationException("no more than 32 elements");
        } else if (key == null) {
            throw new NullPointerException("key == null");
        } else if (value == null) {
            throw new NullPointerException("value == null");
        }

        switch (size) {
            case 0:
                key0 = key;
                value0 = value;
                break;

            case 1:
                key1 = key;
                value1 = value;
                break;

            case 2:
                key2 = key;
                value2 = value;
                break;

            case 3:
                key3 = key;
                value3 = value;
                break;

            case 4:
                // The overflow array starts with 10 slots, which hold 5 pairs for entries 4 to 8.
                overflow = new Object[10];
                overflow[0] = key;
                overflow[1] = value;
                break;

            case 9:
                // At size 9 the 10 slots are full. 56 slots hold 28 pairs, for entries 4 to 31,
                // which is enough for the 32-entry cap.
                Object[] tmp = new Object[56];
                System.arraycopy(overflow, 0, tmp, 0, 10);
                overflow = tmp; // Falls through to store the entry in the enlarged array.

            default:
                // Each entry past the first 4 takes two adjacent slots. For example, entry 6 uses
                // slots 4 and 5.
                int i = (size - 4) * 2;
                overflow[i] = key;
                overflow[i + 1] = value;
                break;
        }

        if (flag) {
            // Bit n belongs to entry n. Flags only gain bits here, so an unflagged entry reads
            // false.
            flags |= 1 << size;
        }

        size++;
    }

    /**
     * Gets the key of a previously added entry.
     * @param index The index of the entry for which to retrieve the key.
     * @return The key for the given index.
     */
    public final ObjectIdentifier getKey(int index) {
        // The bounds check comes first, so the default branch never reads an unused slot or a
        // missing overflow array.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(Integer.toString(index));
        }

        switch (index) {
            case 0: return key0;
            case 1: return key1;
            case 2: return key2;
            case 3: return key3;
            default: return (ObjectIdentifier) overflow[(index - 4) * 2];
        }
    }

    /**
     * Gets the value of a previously added entry.
     * @param index The index of the entry for which to retrieve the value.
     * @return The value for the given index.
     */
    public final String getValue(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(Integer.toString(index));
        }

        switch (index) {
            case 0: return value0;
            case 1: return value1;
            case 2: return value2;
            case 3: return value3;
            default: return (String) overflow[(index - 4) * 2 + 1];
        }
    }

    /**
     * Gets the flag for a previously added entry.
     * @param index The index of the entry for which to retrieve the flag.
     * @return true if the flag for the element was set, false otherwise.
     */
    public final boolean isFlagged(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(Integer.toString(index));
        }

        // The earlier index check keeps the shift below 32, so no other entry's bit is read.
        return (flags & (1 << index)) != 0;
    }
}
