/*
 * Mutable id, name and value record, defaulting to zero and empty strings.
 */
package unnamed;

public final class StringPair {
	
	public int id;
	public String name;
	public String value;
	
	public StringPair() {
		id = 0;
		name = "";
		value = "";
	}

}
