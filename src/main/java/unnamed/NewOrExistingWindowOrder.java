/*
 * Parses one window order from a receiving buffer, where a flags word says which optional fields
 * are present. read walks the flag bits in a fixed order, reads each present field little-endian
 * at the running offset and returns the offset just past the last one, so the caller can go on to
 * what follows. Fields whose bits are clear keep their earlier values, which are zero or null on a
 * new object. toString lists every field.
 */
package unnamed;

import java.nio.ByteOrder;
import java.util.Arrays;

public final class NewOrExistingWindowOrder {
   private boolean isNewWindow;
   private int ownerWindowId = 0;
   private int style = 0;
   private int extendedStyle = 0;
   private int showState = 0;
   private String titleInfo = null;
   private int clientOffsetX = 0;
   private int clientOffsetY = 0;
   private int clientAreaWidth = 0;
   private int clientAreaHeight = 0;
   private boolean rpContent = false;
   private int rootParentHandle = 0;
   private int windowOffsetX = 0;
   private int windowOffsetY = 0;
   private int windowClientDeltaX = 0;
   private int windowClientDeltaY = 0;
   private int windowWidth = 0;
   private int windowHeight = 0;
   private ShortQuadHeader[] windowRects = null;
   private int visibleOffsetX = 0;
   private int visibleOffsetY = 0;
   private ShortQuadHeader[] visibilityRects = null;

   /**
    * The order of the if blocks is the wire order: a field's position depends only on the sizes of
    * the present fields before it, so reordering blocks or changing a size shifts every later
    * read. Example: with flags 0x12 (bits 2 and 16) the owner id takes 4 bytes and the show state
    * 1, so the method returns offset + 5.
    */
   public final int read(ReceivingBuffer data, int offset, int flags) {
      // Bit 0x10000000 only sets isNewWindow and consumes no bytes.
      this.isNewWindow = 0 != (268435456 & flags);
      if (0 != (flags & 2)) {
         // The order is set before each multi-byte read here, so every value is decoded
         // little-endian whatever order the shared buffer was left in.
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.ownerWindowId = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (flags & 8)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.style = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.extendedStyle = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (flags & 16)) {
         // Masking with 255 keeps the byte unsigned, so values 128 to 255 do not become negative.
         this.showState = data.buffer.get(offset) & 255;
         ++offset;
      }

      if (0 != (flags & 4)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         // The prefix is an unsigned 16-bit byte count, because the offset moves by exactly this
         // much after the string; a 10-byte title advances the offset by 12 in all.
         int length = data.buffer.getShort(offset) & '\uffff';
         offset += 2;
         this.titleInfo = data.getUnicodeString(offset, length);
         offset += length;
      }

      if (0 != (flags & 16384)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.clientOffsetX = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.clientOffsetY = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (65536 & flags)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.clientAreaWidth = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.clientAreaHeight = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (131072 & flags)) {
         // The field occupies a single byte
         this.rpContent = 0 != (data.buffer.get(offset) & 255);
         ++offset;
      }

      if (0 != (262144 & flags)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.rootParentHandle = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (flags & 2048)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.windowOffsetX = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.windowOffsetY = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (32768 & flags)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.windowClientDeltaX = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.windowClientDeltaY = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (flags & 1024)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.windowWidth = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.windowHeight = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (flags & 256)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         // This is an unsigned count. Each ShortQuadHeader reads its own fields and returns the
         // offset after them, so that class sets the entry size.
         int rectCount = data.buffer.getShort(offset) & '\uffff';
         offset += 2;
         // With a count of zero no array is made and windowRects keeps its earlier value, null on
         // a fresh object, although the 2-byte count is still consumed.
         if (rectCount > 0) {
            this.windowRects = new ShortQuadHeader[rectCount];

            for(int index = 0; index < rectCount; ++index) {
               this.windowRects[index] = new ShortQuadHeader();
               offset = this.windowRects[index].readFields(data, offset);
            }
         }
      }

      if (0 != (flags & 4096)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.visibleOffsetX = data.buffer.getInt(offset);
         offset += 4;
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         this.visibleOffsetY = data.buffer.getInt(offset);
         offset += 4;
      }

      if (0 != (flags & 512)) {
         data.buffer.order(ByteOrder.LITTLE_ENDIAN);
         // Same layout as the window rectangles: an unsigned 16-bit count followed by that many
         // entries, read one after another.
         int rectCount = data.buffer.getShort(offset) & '\uffff';
         offset += 2;
         if (rectCount > 0) {
            this.visibilityRects = new ShortQuadHeader[rectCount];

            for(int index = 0; index < rectCount; ++index) {
               this.visibilityRects[index] = new ShortQuadHeader();
               offset = this.visibilityRects[index].readFields(data, offset);
            }
         }
      }

      // Points just past the last field whose flag was set, or equals the input offset when no
      // handled bit is set.
      return offset;
   }

   @Override
   public final String toString() {
      return "NewOrExistingWindowWndAltSecOrder [mClientAreaHeight=" + this.clientAreaHeight + ", mClientAreaWidth=" + this.clientAreaWidth + ", mClientOffsetX=" + this.clientOffsetX + ", mClientOffsetY=" + this.clientOffsetY + ", mExtendedStyle=" + this.extendedStyle + ", mIsNewWindow=" + this.isNewWindow + ", mOwnerWindowId=" + this.ownerWindowId + ", mRPContent=" + this.rpContent + ", mRootParentHandle=" + this.rootParentHandle + ", mShowState=" + this.showState + ", mStyle=" + this.style + ", mTitleInfo=" + this.titleInfo + ", mVisibilityRects=" + Arrays.toString(this.visibilityRects) + ", mVisibleOffsetX=" + this.visibleOffsetX + ", mVisibleOffsetY=" + this.visibleOffsetY + ", mWindowClientDeltaX=" + this.windowClientDeltaX + ", mWindowClientDeltaY=" + this.windowClientDeltaY + ", mWindowHeight=" + this.windowHeight + ", mWindowOffsetX=" + this.windowOffsetX + ", mWindowOffsetY=" + this.windowOffsetY + ", mWindowRects=" + Arrays.toString(this.windowRects) + ", mWindowWidth=" + this.windowWidth + "]";
   }
}
