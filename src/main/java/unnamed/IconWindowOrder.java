package unnamed;

/**
 * Window icon order: holds the icon info and whether it is the big icon.
 */
public final class IconWindowOrder {
	private boolean isBigIcon;
	private IconInfo iconInfo;
	public final int decode(ReceivingBuffer stream, int current, int flags)
	{
		// Flag bit 0x2000 marks the big icon, and each decode reads a fresh IconInfo.
		isBigIcon = 0 != (flags & 0x2000);
		iconInfo = new IconInfo();
		int next = iconInfo.read(stream, current);
		return next;
	}
	@Override
	public final String toString() {
		return "IconWindowWndAltSecOrder [mIconInfo=" + iconInfo
				+ ", mIsBigIcon=" + isBigIcon + "]";
	}
}
