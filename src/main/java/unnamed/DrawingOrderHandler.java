/*
 * Abstract target that concrete renderers extend to carry out a session's drawing operations. The
 * methods take positions and sizes, and several also take a clip rectangle. The engine given to
 * the constructor is kept and also passed to ViewportController.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class DrawingOrderHandler extends ViewportController {

    public final RdpClientEngine context;

    public abstract void  drawGlyphs(CursorBitmap glyph, int x, int y, int color, IntRect clip);

    /**
     * Only this method declares RdplibException, so other implementations cannot throw it as a
     * checked exception.
     */
    public abstract void  drawMemBlt(int cacheIndex, int colorTable, int cacheId, int nXDest, int nYDest, int rop, IntRect rect) throws RdplibException;

    public abstract void  drawOffscreenCache(long screenId, int mcacheId, int mscreenId, int x, int y);

    public abstract void  drawColorBitmap(int[] pixels, int cb, int cx, int cy, int nWidth, int nHeight, int bpp, int refColor, int format, boolean cache);

    public abstract void  drawCursor(IntRect cacheIndex, int ptr);

    public abstract void  drawPolyline(int color, int[] bounds, int bq, SampleProcessor h, IntRect clip);

    public abstract void  drawDestBlt(int nXDest, int nYDest, int c, IntRect clip);

    public abstract void drawScreenSurface(long frameId, int nXDest, int nYDest, int nWidth, int nHeight);

    public DrawingOrderHandler(RdpClientEngine context) {
        super(context);
        this.context = context;

    }

}
