/*
 * Allocates four ints per requested element; n = 3 gives 12 ints.
 */
package unnamed;

public final class Int4Buffer {
    
    public final int[] data;
    
    public Int4Buffer(final int n) {
        super();
        this.data = new int[n * 4];
    }
}
