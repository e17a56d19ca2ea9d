/*
 * Maps content of contentWidth by contentHeight onto a view sized by setViewSize, where viewport
 * holds the view bounds at the origin. scrollRect is sized contentWidth/scale by
 * contentHeight/scale and placed against the viewport. updateScale raises scale to at least
 * fitScale, and clampOffset then centres or clamps scrollRect. When keepInBounds is set,
 * applyScroll pulls the pointer into the middle of scrollRect. Changes are signalled through flags
 * rather than by redrawing, and methods that take both locks lock viewport before scrollRect.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionView;

public abstract class ViewportController
{

	/**
	 * Its event handler supplies and receives the pointer position used by the scrolling methods.
	 */
	public final RdpClientEngine2 host;
	/**
	 * Optional; when present, updateScale copies a raised scale into its view's zoom factor and
	 * recomputes that view's scale.
	 */
	public ViewHolder viewHolder;
	public int contentWidth = 0;
	public int contentHeight = 0;
	/**
	 * Replaced by updateScale once the viewport has a positive width and height.
	 */
	public float fitScale = 0.1f;
	public float scale = 1f;
	public float maxScale = 15f;
	/**
	 * Both rectangles also serve as locks for the code that reads or changes them.
	 */
	public final IntRect viewport = new IntRect();
	public final IntRect scrollRect = new IntRect();
	/**
	 * Flags for whoever redraws: dirty when an invalidated rectangle overlaps scrollRect,
	 * pendingUpdate after a resize or scrollTo, and scrolled after adjustScroll; this class only
	 * sets them.
	 */
	public boolean dirty, pendingUpdate, scrolled, keepInBounds;

	public ViewportController( RdpClientEngine2 h )
	{
		host = h;
	}

	public abstract void onStart();

	public abstract void onStop();

	public final void setViewSize( int width, int height )
	{
		synchronized( viewport )
		{
			// An unchanged size returns without work, so repeated layout passes with the same size
			// keep the scroll position.
			if( viewport.right - viewport.left != width ||
			  viewport.bottom - viewport.top != height )
			{
				viewport.left = 0;
				viewport.top = 0;
				viewport.right = width;
				viewport.bottom = height;
				// Each real size change calls onStop before the scroll is recomputed.
				onStop();
				synchronized( scrollRect )
				{
					// The order matters: centerScroll sizes the rectangle from the new scale, and
					// clampOffset then positions that new size.
					updateScale();
					centerScroll();
					clampOffset();
					if ( keepInBounds )
						applyScroll();
					pendingUpdate = true;
				}
			}
		}
	}

	final void updateScale()
	{
		// A viewport with no area returns early, which avoids dividing by zero and leaves fitScale
		// and scale unchanged.
		if( viewport.left >= viewport.right ||
		  viewport.top >= viewport.bottom )
			return;

		// Content 1920x1080 in a 960x720 view gives min(2.0, 1.5) = 1.5.
		fitScale = Math.min( (float)contentWidth / ( viewport.right - viewport.left ),
		  (float)contentHeight / ( viewport.bottom - viewport.top ) );

		// Scale is only ever raised here, so a scale already above fitScale is kept.
		if( scale < fitScale )
		{
			scale = fitScale;
			if( viewHolder != null )
			{
				viewHolder.view.zoomFactor = scale;
				SessionView.recomputeScale( viewHolder.view );
			}
		}
	}

	public final void centerScroll()
	{
		// Keeps the previous centre: old (0,0 - 100,100) with content 400x200 at scale 2 is
		// resized to (0,0 - 200,100) and then shifted by (-50,0) to (-50,0 - 150,100).
		float cx = ( scrollRect.left + scrollRect.right ) * 0.5f;
		float cy = ( scrollRect.top + scrollRect.bottom ) * 0.5f;
		float magn = scale;

		scrollRect.left = 0;
		scrollRect.top = 0;
		scrollRect.right = Math.round( contentWidth / magn );
		scrollRect.bottom = Math.round( contentHeight / magn );
		scrollRect.offset( Math.round( cx - ( scrollRect.left + scrollRect.right ) * 0.5f ),
		  Math.round( cy - ( scrollRect.top + scrollRect.bottom ) * 0.5f ) );
	}

	// Keeps the pointer within the central part of the visible area
	public final void applyScroll()
	{
		Point mouse = host.eventHandler.getPointerPosition();

		// The margin is a quarter of each extent, so the pointer is held in the middle half; a
		// width of 800 keeps x within left+200 to right-200.
		int scrollX = ( scrollRect.right - scrollRect.left ) >> 2;
		int scrollY = ( scrollRect.bottom - scrollRect.top ) >> 2;

		if( mouse.x < scrollRect.left + scrollX )
		{
			mouse.x = scrollRect.left + scrollX;
		}
		else if( mouse.x > scrollRect.right - scrollX )
		{
			mouse.x = scrollRect.right - scrollX;
		}

		if( mouse.y < scrollRect.top + scrollY )
		{
			mouse.y = scrollRect.top + scrollY;
		}
		else if( mouse.y > scrollRect.bottom - scrollY )
		{
			mouse.y = scrollRect.bottom - scrollY;
		}

		// The position is always written back, even when no clamping happened.
		host.eventHandler.setPointerPosition( mouse.x, mouse.y );
	}

	public final void clampOffset()
	{
		int left = scrollRect.left, top = scrollRect.top;

		int scrollWidth = scrollRect.right - scrollRect.left;
		int scrollHeight = scrollRect.bottom - scrollRect.top;
		int viewWidth = viewport.right - viewport.left;
		int viewHeight = viewport.bottom - viewport.top;

		// A scrollRect at least as wide as the viewport is centred, giving a zero or negative
		// left; otherwise left is kept within 0 to viewWidth-scrollWidth. A 1280-wide rect in a
		// 960-wide view gets left (960-1280)/2 = -160.
		if( scrollWidth >= viewWidth )
		{
			left = ( viewWidth - scrollWidth ) / 2;
		}
		else if( left < 0 )
		{
			left = 0;
		}
		else if( left > viewWidth - scrollWidth )
		{
			left = viewWidth - scrollWidth;
		}

		if( scrollHeight >= viewHeight )
		{
			top = ( viewHeight - scrollHeight ) / 2;
		}
		else if( top < 0 )
		{
			top = 0;
		}
		else if( top > viewHeight - scrollHeight )
		{
			top = viewHeight - scrollHeight;
		}

		scrollRect.moveTo( left, top );
	}

	public final int toContentX( int viewX )
	{
		synchronized( scrollRect )
		{
			// The view coordinate is divided by scale and offset by scrollRect.left; with left
			// -160, scale 1.5 and viewX 300 this gives -160 + 200 = 40.
			return scrollRect.left + Math.round( viewX / scale );
		}
	}

	public final int toContentY( int viewY )
	{
		synchronized( scrollRect )
		{
			return scrollRect.top + Math.round( viewY / scale );
		}
	}

	// Move the currently visible part by specified offset
	public final void scrollTo( int xOffset, int yOffset )
	{
		synchronized( viewport )
		{
			synchronized( scrollRect )
			{
				// The offset is applied first and clamped after, so an over-scroll ends at the
				// edge or at the centred position.
				scrollRect.offset( xOffset, yOffset );
				clampOffset();
				if ( keepInBounds )
					applyScroll();
				pendingUpdate = true;
			}
		}
	}

	// Scrolls so that the pointer stays visible; optionally moves the pointer along with the scroll
	public final void adjustScroll( boolean respectMousePointer )
	{
		synchronized( viewport )
		{
			synchronized( scrollRect )
			{
				Point mouse = null;

				int originalX = scrollRect.left, originalY = scrollRect.top;
				int offsetX = scrollRect.left, offsetY = scrollRect.top;

				int scrollWidth = scrollRect.right - scrollRect.left;
				int scrollHeight = scrollRect.bottom - scrollRect.top;
				int viewWidth = viewport.right - viewport.left;
				int viewHeight = viewport.bottom - viewport.top;

				// This axis is adjusted only when scrollRect is narrower than the viewport,
				// keeping a margin of one eighth of its width around the pointer; with 0 to 400
				// and pointer x 380, 380+50 > 400 gives offsetX 30.
				if( scrollWidth < viewWidth )
				{
					mouse = host.eventHandler.getPointerPosition();
					int width = scrollWidth >> 3;
					int potentialOffsetX = mouse.x - width;
					if( scrollRect.left > potentialOffsetX )
					{
						offsetX = potentialOffsetX;
					}
					else if( scrollRect.right < mouse.x + width )
					{
						offsetX = mouse.x + width - scrollWidth;
					}
				}

				if( scrollHeight < viewHeight )
				{
					if( mouse == null )
						mouse = host.eventHandler.getPointerPosition();
					int height = scrollHeight >> 3;
					int potentialOffsetY = mouse.y - height;
					if( scrollRect.top > potentialOffsetY )
					{
						offsetY = potentialOffsetY;
					}
					else if( scrollRect.bottom < mouse.y + height )
					{
						offsetY = mouse.y + height - scrollHeight;
					}
				}

				scrollRect.moveTo( offsetX, offsetY );
				clampOffset();
				// The pointer is moved by the shift that remains after clamping, so it keeps its
				// place relative to scrollRect.
				if( respectMousePointer )
				{
					int dx = scrollRect.left - originalX, dy = scrollRect.top - originalY;
					if( dx != 0 || dy != 0 )
					{
						if( mouse == null )
							mouse = host.eventHandler.getPointerPosition();
						host.eventHandler.setPointerPosition( mouse.x + dx, mouse.y + dy );
					}
				}

				// Set even when neither axis moved.
				scrolled = true;
			}
		}
	}

	public final void invalidateRect( IntRect rect )
	{
		synchronized( scrollRect )
		{
			// Empty rectangles never mark dirty, and because of the OR assignment a true value
			// stays true here.
			dirty |= scrollRect.left < scrollRect.right &&
			  scrollRect.top < scrollRect.bottom &&
			  rect.left < rect.right &&
			  rect.top < rect.bottom &&
			  IntRect.intersects( scrollRect, rect );
		}
	}

	/**
	 * Holds the session view whose zoom factor follows the fitting scale.
	 */
	public static final class ViewHolder
	{
		public SessionView view;

		public ViewHolder( SessionView view )
		{
			this.view = view;
		}
	}
}
