/*
 * Parses a window notify order whose optional fields are present only when matching bits are set
 * in the length argument, which acts as a flag mask rather than a byte count. Fields are read in
 * one fixed order from a moving cursor, and the cursor after the last field read is returned.
 */
package unnamed;

import java.nio.ByteOrder;

public final class NotifyWindowAltSecOrder {
    private int version;
    private boolean isNewWindow;
    private int state;
    private int infoTipTimeout;
    private int infoTipFlags;
    private String infoTipText;
    private String infoTipTitle;
    private String toolTip;

    public final int read(ReceivingBuffer in, int offset, int length) {
        int cursor = offset;
        // Bit 0x10000000 only marks a new window and consumes no bytes.
        this.isNewWindow = (0 != (length & 268435456));

        if (0 != (length & 8)) {
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.version = in.buffer.getInt(cursor);
            cursor += 4;
        }

        // Each string has an unsigned 16-bit prefix, and the cursor moves by that prefix, so the
        // prefix counts bytes: a prefix of 10 advances the cursor by 12 in total.
        if (0 != (length & 1)) {
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            int strLen = in.buffer.getShort(cursor) & 0xFFFF;
            cursor += 2;
            this.toolTip = in.getUnicodeString(cursor, strLen);
            cursor += strLen;
        }

        // Bit 2 brings the timeout, the flags, the text and the title together: 8 bytes followed
        // by two prefixed strings.
        if (0 != (length & 2)) {
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.infoTipTimeout = in.buffer.getInt(cursor);
            cursor += 4;
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.infoTipFlags = in.buffer.getInt(cursor);
            cursor += 4;

            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            int strLen = in.buffer.getShort(cursor) & 0xFFFF;
            cursor += 2;
            this.infoTipText = in.getUnicodeString(cursor, strLen);
            cursor += strLen;

            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            strLen = in.buffer.getShort(cursor) & 0xFFFF;
            cursor += 2;
            this.infoTipTitle = in.getUnicodeString(cursor, strLen);
            cursor += strLen;
        }
        if (0 != (length & 4)) {
            in.buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.state = in.buffer.getInt(cursor);
            cursor += 4;
        }

        // The icon readers return their own end position, which becomes the cursor. Fields whose
        // bit is clear keep any value from an earlier read on the same object.
        if (0 != (length & 0x40000000)) {
            this.icon = new IconInfo();
            cursor = this.icon.read(in, cursor);
        }
        if (0 != (length & 0x80000000)) {
            this.cachedIcon = new CachedIcon();
            cursor = this.cachedIcon.decode(in, cursor);
        }
        return cursor;
    }

    private IconInfo icon;
    private CachedIcon cachedIcon;

    @Override
    public final String toString() {
        return "NewOrExistingNotifyWndAltSecOrder [mCachedIcon=" + this.cachedIcon + ", mIcon=" + this.icon + ", mInfoTipFlags=" + this.infoTipFlags
                + ", mInfoTipText=" + this.infoTipText + ", mInfoTipTimeout=" + this.infoTipTimeout + ", mInfoTipTitle=" + this.infoTipTitle + ", mIsNewWindow=" + this.isNewWindow
                + ", mState=" + this.state + ", mToolTip=" + this.toolTip + ", mVersion=" + this.version + "]";
    }
}
