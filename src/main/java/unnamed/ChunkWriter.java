/*
 * Encodes eight integers, four of them fixed at construction, as length-prefixed values, then
 * wraps them in one group tagged 48 with its total length.
 */
package unnamed;

import com.fenreto.android.rdpclient.ImportAgent;

public final class ChunkWriter {
    private int m_chunkingLevel = 0;
    private int m_singleChannelId = 0;
    private int m_dataPriority = 0;
    private int m_segmentation = 0;

    /**
     * The four settings have no setters, so one instance writes the same values on every call to
     * write.
     */
    ChunkWriter(final int chunkingLevel, final int singleChannelId, final int dataPriority, final int segmentation) {
        m_chunkingLevel = chunkingLevel;
        m_singleChannelId = singleChannelId;
        m_dataPriority = dataPriority;
        m_segmentation = segmentation;
    }

    /**
     * Each call returns the offset after its value, and that offset feeds the next call, so
     * reordering these lines reorders the encoded values. The final length is offset minus
     * bufferOffset, which covers every byte written since bufferOffset. The returned offset lies
     * past the wrapper.
     */
    public final int write(GrowableByteBuffer writer, final int bufferOffset) {
        int offset = ImportAgent.writeLengthPrefixed(writer, bufferOffset, 2);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, m_segmentation);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, 1);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, 0);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, 1);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, m_dataPriority);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, m_singleChannelId);
        offset = ImportAgent.writeLengthPrefixed(writer, offset, m_chunkingLevel);
        // Wraps the written values under tag 48 with their total length.
        return BerCodec.writeLength(writer, offset, 48, offset - bufferOffset);
    }
}
