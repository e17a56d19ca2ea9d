/*
 * Wraps a single untyped Vector of items with no logic.
 */
package unnamed;

import java.util.Vector;

public class FormatList {

    public Vector items = new Vector();


    public FormatList() {

    }

}
