/*
 * Package-private holder pairing an int id with a String name.
 */
package unnamed;

public final class IdNamePair {
    
    int id;
    String name;
}
