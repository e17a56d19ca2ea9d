package unnamed;

import vnc.VncClientEngine;

/**
 * Drawing callbacks for VNC updates. drawRaw takes a byte source with a row stride, and drawPixels
 * takes packed ints.
 */
public abstract class VncUpdateHandler extends ViewportController {
   public VncClientEngine engine;

   public VncUpdateHandler(VncClientEngine engine) {
      super(engine);
      this.engine = engine;
   }

   public abstract void fillRect(int x, int y, int width, int height, int color);

   public abstract void copyRect(int x, int y, int width, int height, int sourceX, int sourceY);

   public abstract void drawRaw(byte[] data, int offset, int x, int y, int width, int height, int stride);

   public abstract void drawPixels(int[] pixels, int x, int y, int width, int height);
}
