/*
 * Builds capability block type 16 from glyph cache sizes and writes it as 16-bit little-endian
 * values. The constructor fixes all sizes, so encode adds only the current flags, and decode reads
 * nothing.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

public final class BitmapCacheCapabilities extends LayerHandler2 {
    public int flags = 0;
    private final Dimensions[] caches = new Dimensions[10];
    private final Dimensions lastCache;

    /**
     * Entry i gets store i's glyph count as height and its capacity as width. More than ten stores
     * overflow the array, and slots past the stores get blank Dimensions.
     */
    public BitmapCacheCapabilities(final GlyphCache[] store, final RecordTable glyphStore) {
        for (int i = 0; i < store.length; i++) {
            this.caches[i] = new Dimensions();
            this.caches[i].height = store[i].glyphs.length;
            this.caches[i].width = store[i].capacity;
        }
        for (int i = store.length; i < 10; i++) {
            this.caches[i] = new Dimensions();
        }
        this.lastCache = new Dimensions();
        this.lastCache.height = glyphStore.entries.length;
        this.lastCache.width = 256;
    }

    @Override
    public final int encode(final GrowableByteBuffer out, int offset) {
        // Offset is advanced before every write, so from start o the pad lands at o+2, the flags
        // at o+4 and the last entry at o+6 and o+8. The ten pairs follow from index 9 down to 0,
        // ending at o+48, which is returned.
        offset += 2;
        out.putShortLittleEndian(offset, 0); // pad
        offset += 2;
        out.putShortLittleEndian(offset, this.flags); // flags
        offset += 2;
        final Dimensions cache = this.lastCache;
        out.putShortLittleEndian(offset, cache.width);
        offset += 2;
        out.putShortLittleEndian(offset, cache.height);
        for (int i = 9; i >= 0; i--) {
            final Dimensions cache2 = this.caches[i];
            offset += 2;
            out.putShortLittleEndian(offset, cache2.width);
            offset += 2;
            out.putShortLittleEndian(offset, cache2.height);
        }
        return offset;
    }

    @Override
    public final int decode(final ReceivingBuffer in, final int offset, final int length) {
        return offset;
    }

    @Override
    public final int getType() {
        return 16;
    }

    @Override
    public final void process(final RdpLayer c) {
        throw new RuntimeException();
    }
}
