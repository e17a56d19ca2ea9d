/*
 * Package-visible flag and counter, starting as false and zero, with no behavior.
 */
package unnamed;

public final class StateHolder
{
    boolean ready;
    int count;

}
