package unnamed;

/**
 * Handles RfX region rectangles.
 */
public final class RfxRegionRect {
	/**
	 * RfxRegionBlock sets each field from an unsigned 16-bit value, 0..65535.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
}
