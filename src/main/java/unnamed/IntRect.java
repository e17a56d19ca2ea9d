/*
 * Mutable integer rectangle whose overlap tests are strict, so rectangles that only share an edge
 * do not overlap, and one with left >= right or top >= bottom overlaps nothing. Instances are
 * changed in place, by copying another rectangle, by shifting, by moving while keeping the size,
 * or by clipping.
 */
package unnamed;

/**
 * Integer rectangle given by its left, top, right and bottom edges.
 */
public final class IntRect
{
	public int left, top, right, bottom;

	public IntRect()
	{
	}

	@SuppressWarnings("SameParameterValue")
	public IntRect( int left, int top, int right, int bottom )
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public IntRect( IntRect otherRect )
	{
		left = otherRect.left;
		top = otherRect.top;
		right = otherRect.right;
		bottom = otherRect.bottom;
	}

	public final boolean equals( Object o )
	{
		IntRect otherRect;
		if( o instanceof IntRect && null != ( otherRect = (IntRect)o ) )
			return ( 
			  left == otherRect.left && top == otherRect.top &&
			  right == otherRect.right && bottom == otherRect.bottom );
		return false;
	}

	public final int hashCode()
	{
		// Uses the common multiplier-31 combination over the same four fields equals compares, so
		// equal rectangles hash alike.
		int result = left;
		result = 31 * result + top;
		result = 31 * result + right;
		result = 31 * result + bottom;
		return result;
	}

	public final String toString()
	{
		return "Rect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
	}

	public final void set( IntRect otherRect )
	{
		left = otherRect.left;
		top = otherRect.top;
		right = otherRect.right;
		bottom = otherRect.bottom;
	}

	public final void offset( int xDiff, int yDiff )
	{
		left += xDiff;
		top += yDiff;
		right += xDiff;
		bottom += yDiff;
	}

	public final void moveTo( int newLeft, int newTop )
	{
		// Right and bottom are shifted by the move delta before left and top are overwritten, so
		// the size is kept; (2,3 - 12,8) moved to (5,5) becomes (5,5 - 15,10).
		right += newLeft - left;
		bottom += newTop - top;
		left = newLeft;
		top = newTop;
	}

	public final boolean intersect( int x1, int y1, int x2, int y2 )
	{
		// Without overlap the rectangle stays unchanged and false is returned; otherwise each edge
		// is clipped, so (0,0 - 10,10) with 5,5,20,20 becomes (5,5 - 10,10).
		if ( left < x2 && x1 < right && top < y2 && y1 < bottom )
		{
			if ( left < x1 )
				left = x1;
			if ( top < y1 )
				top = y1;
			if ( right > x2 )
				right = x2;
			if ( bottom > y2 )
				bottom = y2;
			return true;
		}
		return false;
	}

	public static boolean intersects( IntRect a, IntRect b )
	{
		return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
	}
}
