/*
 * Plain data holder with four CoordField objects created up front, several int fields set to zero
 * and an Int4Buffer that starts as null.
 */
package unnamed;

public final class SessionState {
   public CoordField first;
   public CoordField second;
   public CoordField third;
   public CoordField fourth;
   public int status;
   public int count;
   public int flags;
   public Int4Buffer buffer;
   public int mode;

   public SessionState() {
      this.first = new CoordField();
      this.second = new CoordField();
      this.third = new CoordField();
      this.fourth = new CoordField();
      this.status = 0;
      this.count = 0;
      this.flags = 0;
      this.buffer = null;
      this.mode = 0;
   }
}
