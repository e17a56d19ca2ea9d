package unnamed;

/**
 * The remote pointer: its position in desktop pixels, kept within the desktop (maxX by maxY once
 * the desktop size is known), and the last position sent to the server (originX, originY). The
 * refresh tick compares the two and sends a move through owner; each change asks the renderer for
 * a repaint.
 */
public final class CursorBounds {
	public final RdpClientEngine2 owner;
	public int x;
	public int y;
	public int maxX;
	public int maxY;
	public int originX;
	public int originY;
	/**
	 * Sub-pixel remainders of relative moves, so slow finger moves still add up.
	 */
	private float fractionX;
	private float fractionY;

	public CursorBounds(RdpClientEngine2 owner) {
		this.owner = owner;
	}

	public synchronized Point getPosition() {
		return new Point(x, y);
	}

	/**
	 * A copy: callers may change it and hand it back through setPointerPosition.
	 */
	public synchronized Point getPointerPosition() {
		return new Point(x, y);
	}

	public synchronized void setPointerPosition(int x, int y) {
		moveTo(x, y);
	}

	/**
	 * Clamps into 0..maxX-1 and 0..maxY-1 (no upper bound while the size is 0). Returns true when
	 * the position changed.
	 */
	public synchronized boolean moveTo(int x, int y) {
		if (x < 0)
			x = 0;
		else if (maxX > 0 && x >= maxX)
			x = maxX - 1;
		if (y < 0)
			y = 0;
		else if (maxY > 0 && y >= maxY)
			y = maxY - 1;
		fractionX = 0;
		fractionY = 0;
		if (x == this.x && y == this.y)
			return false;
		this.x = x;
		this.y = y;
		// The renderers draw the pointer into the frame they paint, so a move asks for a repaint.
		ViewportController viewport = owner.viewport;
		if (viewport != null)
			viewport.pendingUpdate = true;
		return true;
	}

	/**
	 * Moves relative to the current position, keeping the fraction for the next move.
	 */
	public synchronized void moveBy(float dx, float dy) {
		float fx = fractionX + dx;
		float fy = fractionY + dy;
		int ix = (int) fx;
		int iy = (int) fy;
		moveTo(x + ix, y + iy);
		fractionX = fx - ix;
		fractionY = fy - iy;
	}
}
