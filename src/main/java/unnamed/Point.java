/*
 * A mutable integer x/y pair that compares by value. Its hash is x * 32713 + y, so Point(1, 2)
 * hashes to 32715.
 */
package unnamed;

public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Changing x or y while a Point is a key in a hash-based collection changes its hash, and the
     * entry becomes unreachable.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Point) {
            Point point = (Point) obj;
            if (this.x == point.x && this.y == point.y) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (this.x * 32713) + this.y;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Point(").append(this.x).append(", ").append(this.y).append(")").toString();
    }
}
