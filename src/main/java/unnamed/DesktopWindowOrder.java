package unnamed;

import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 
 * Represents an alternate-secondary drawing order, which provides information
 * about the active window and the window z-order of the desktop.
 *
 */
public final class DesktopWindowOrder {

	private boolean desktopHooked;
	private boolean arcBegan;
	private boolean arcCompleted;

	private int activeWindowId;
	private int[] windowIds;

	public final int parse(ReceivingBuffer reader, int position, int flags) {

		// Flag bits: 0x02 hooked, 0x08 arc began, 0x04 arc completed, 0x20 active window present,
		// 0x10 z-order present.
		desktopHooked = 0 != (flags & 0x02);
		arcBegan = 0 != (flags & 0x08);
		// An arc can only begin on a hooked desktop.
		if (arcBegan && !desktopHooked) {
			// An arc beginning without a hooked desktop aborts parsing.
			throw new RuntimeException();
		}
		arcCompleted = 0 != (flags & 0x04);

		// Active window id.
		if (0 != (flags & 0x20)) {
			// The byte order is set on the shared buffer before every read. The absolute getInt
			// leaves the buffer position alone, so the returned position tracks bytes consumed.
			reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
			activeWindowId = reader.buffer.getInt(position);
			position += 4;
		}

		// Window z-order.
		if (0 != (flags & 0x10)) {
			// The count is one unsigned byte, 0 to 255. For example, a count of 3 consumes 1 + 12
			// bytes.
			int zOrderCount = 0xFF & reader.buffer.get(position++);
			// A count of 0 leaves windowIds as it was before this call.
			if (zOrderCount > 0) {
				windowIds = new int[zOrderCount];
				for (int i = 0; i < zOrderCount; i++) {
					reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
					windowIds[i] = reader.buffer.getInt(position);
					position += 4;
				}
			}
		}

		return position;

	}

	@Override
	public final String toString() {
		return "DesktopWndAltSecOrder [mActiveWindowId=" + activeWindowId
				+ ", mArcBegan=" + arcBegan + ", mArcCompleted=" + arcCompleted
				+ ", mDesktopHooked=" + desktopHooked + ", mWindowsIds="
				+ Arrays.toString(windowIds) + "]";
	}

}
