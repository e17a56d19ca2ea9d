package unnamed;

public final class ColorTable {

	/**
	 * Creates a new color table.
	 */
	public ColorTable() {
	
		super();
		// Always 256 entries, one per 8-bit color index.
		this.table = new int[256];
	
	}

	/**
	 * <summary>Color table.</summary>
	 */
	public int[] table;

}
