/*
 * Carries the type and length fields that ClipboardCapabilitySet.caps reads before each capability
 * body; the length also counts these two 16-bit fields.
 */
package unnamed;

public final class CapabilityHeader {
	int type;
	int length;
}
