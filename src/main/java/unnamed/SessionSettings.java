/*
 * Groups two coordinate fields, a mode, a colour object, a decoder and flags; the constructor
 * makes fresh objects, leaves extra null and zeroes the ints.
 */
package unnamed;

public final class SessionSettings {
    public CoordField first;
    public CoordField second;
    public int mode;
    public GenericColor options;
    public BitmaskDecoder extra;
    public int flags;

    public SessionSettings() {
        first = new CoordField();
        second = new CoordField();
        mode = 0;
        options = new GenericColor();
        extra = null;
        flags = 0;
    }
}
