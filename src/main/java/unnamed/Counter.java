/*
 * A mutable int holder whose count field starts at zero.
 */
package unnamed;

public final class Counter {
    public Counter() {
    }

    public int count = 0;
}
