/*
 * Decodes a drawing order's bounding rectangle. A leading description byte says which edges
 * follow, and whether each is a full value or a delta. Each edge is stored in its own CoordField,
 * and edges that are absent are left as they were.
 */
package com.fenreto.rdplib;

public class Bounds
{
    //Bounding Rectangle
    CoordField _left = new CoordField();
    CoordField _top = new CoordField();
    CoordField _right = new CoordField();
    CoordField _bottom = new CoordField();

    public static final int TS_BOUND_LEFT = 0x01;
    public static final int TS_BOUND_RIGHT = 0x04;
    public static final int TS_BOUND_TOP = 0x02;
    public static final int TS_BOUND_BOTTOM = 0x08;
    public static final int TS_BOUND_DELTA_LEFT = 0x10;
    public static final int TS_BOUND_DELTA_TOP = 0x20;
    public static final int TS_BOUND_DELTA_RIGHT = 0x40;
    public static final int TS_BOUND_DELTA_BOTTOM = 0x80;

    int Extract(ReceivingBuffer serializedBounds, int offset)
    {
    	int byteCount = offset;
        int boundsDescription = serializedBounds.get8(byteCount);
        byteCount += 1;

        // An edge is present if its absolute bit or its delta bit is set, and its delta bit picks
        // the encoding. Edges are read in the order left, top, right, bottom, even though the bits
        // for right (0x04) and top (0x02) are in a different order. For example, 0x21 reads left
        // as a full value and top as a delta, and leaves right and bottom unchanged.
        if ((boundsDescription & (TS_BOUND_LEFT | TS_BOUND_DELTA_LEFT)) != 0)
            byteCount = _left.parse(serializedBounds, byteCount, (boundsDescription & TS_BOUND_DELTA_LEFT) != 0);

        if ((boundsDescription & (TS_BOUND_TOP | TS_BOUND_DELTA_TOP)) != 0)
            byteCount = _top.parse(serializedBounds, byteCount, (boundsDescription & TS_BOUND_DELTA_TOP) != 0);

        if ((boundsDescription & (TS_BOUND_RIGHT | TS_BOUND_DELTA_RIGHT)) != 0)
            byteCount = _right.parse(serializedBounds, byteCount, (boundsDescription & TS_BOUND_DELTA_RIGHT) != 0);

        if ((boundsDescription & (TS_BOUND_BOTTOM | TS_BOUND_DELTA_BOTTOM)) != 0)
            byteCount = _bottom.parse(serializedBounds, byteCount, (boundsDescription & TS_BOUND_DELTA_BOTTOM) != 0);

        return byteCount;
    }
}
