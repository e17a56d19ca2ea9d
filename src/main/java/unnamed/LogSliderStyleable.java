/*
 * Holds the attribute array for a logarithmic slider preference and the index of each entry, so
 * its minimum, maximum and default values can be read by position.
 */
package unnamed;

public final class LogSliderStyleable
{

	public static final int[] LogarithmicSliderPreference = new int[]{
		2130771968, // min_value
		2130771969, // max_value
		2130771970  // default_value
	};
	public static final int LogarithmicSliderPreference_min_value = 0;
	public static final int LogarithmicSliderPreference_max_value = 1;
	public static final int LogarithmicSliderPreference_default_value = 2;

}
