package unnamed;

import android.view.SurfaceHolder;

/**
 * 
 * Receives the SurfaceHolder to draw into.
 *
 */
public interface SurfaceTarget {

	/**
	 * BitmapRenderer stores this holder and locks it on each repaint.
	 */
	void setSurfaceHolder(SurfaceHolder holder);

}
