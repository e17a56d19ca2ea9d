/*
 * Orders keyboard layout items by label with String.compareTo, a case-sensitive comparison; it is
 * used to sort the layout spinner.
 */
package unnamed;

import java.util.Comparator;

final class KeyboardMapperComparator implements Comparator {

	private KeyboardLayoutParameter parameter;

	KeyboardMapperComparator(KeyboardLayoutParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	public final int compare(Object a, Object b) {
		
		KeyboardMapperKey ac = (KeyboardMapperKey) a;
		KeyboardMapperKey bc = (KeyboardMapperKey) b;
		return ac.label.compareTo(bc.label);
	
	}

}
