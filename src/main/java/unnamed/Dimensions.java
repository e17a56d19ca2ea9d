/*
 * Mutable width and height pair, both starting at zero.
 */
package unnamed;

public final class Dimensions {
   public int height;
   public int width;

   public Dimensions() {
      this.width = 0;
      this.height = 0;
   }
}
