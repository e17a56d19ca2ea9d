/*
 * Mutable holder for an origin, an offset, a clip rectangle, a visibility flag and an owner
 * reference; every field starts at zero, false or null.
 */
package unnamed;

public final class DrawState {
    public int originX = 0;
    public int originY = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int clipLeft = 0;
    public int clipTop = 0;
    public int clipRight = 0;
    public int clipBottom = 0;
    public boolean visible = false;
    public ThreeShortHeader owner = null;
}
