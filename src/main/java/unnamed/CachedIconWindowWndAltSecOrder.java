/*
 * Decodes a cached icon reference and records whether it is a big icon.
 */
package unnamed;

public final class CachedIconWindowWndAltSecOrder {
	
	private CachedIcon cachedIcon;
	
	/**
	 * Whether or not the current icon is a big icon
	 */
	private boolean isBigIcon;
	
	public int decode(ReceivingBuffer reader, int offset, int extraFlags) {
		// The 0x2000 bit of the extra flags marks a big icon.
		this.isBigIcon = !(0 == (extraFlags & 0x2000));
		this.cachedIcon = new CachedIcon();
		// Returns the offset just past the three bytes the icon consumes.
		return cachedIcon.decode(reader, offset);	
	}
	
	@Override
	public String toString() {
		return "CachedIconWindowWndAltSecOrder [mCachedIcon=" + cachedIcon
				+ ", mIsBigIcon=" + isBigIcon + "]";
	}
}
