/*
 * Empty class with only a no-argument constructor and no state.
 */
package unnamed;

public final class EmptyRecord2 {
    public EmptyRecord2() {
        super();
    }
}
