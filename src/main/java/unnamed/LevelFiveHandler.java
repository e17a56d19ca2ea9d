/*
 * A Unicode string record whose getAvId returns 5.
 */
package unnamed;

public final class LevelFiveHandler extends UnicodeStringRecord {


    @Override
    public final int getAvId() {
        return 5;
    }
}
