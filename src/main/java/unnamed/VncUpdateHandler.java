package unnamed;

import vnc.VncClientEngine;

/**
 * Drawing callbacks for VNC updates. drawRaw takes compressed image bytes (a JPEG), and drawPixels
 * takes packed ints.
 */
public abstract class VncUpdateHandler extends ViewportController {
   public VncClientEngine engine;

   public VncUpdateHandler(VncClientEngine engine) {
      super(engine);
      this.engine = engine;
   }

   public abstract void fillRect(int color, int x, int y, int width, int height);

   public abstract void copyRect(int sourceX, int sourceY, int x, int y, int width, int height);

   public abstract void drawRaw(byte[] data, int offset, int length, int x, int y, int width, int height);

   public abstract void drawPixels(int[] pixels, int x, int y, int width, int height);
}
