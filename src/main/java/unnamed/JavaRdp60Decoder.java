package unnamed;

import java.util.Arrays;

/**
 * RDP 6.0 bulk decompression (MS-RDPEGDI 3.1.8.1): Huffman-coded literals, copy offsets and
 * lengths of match over a 64 KB history, with a cache of the last four copy offsets. The Java twin
 * of NativeRdp60BcDecoder. The returned array is the history itself; the packet's bytes start at
 * historyOff[0].
 */
public final class JavaRdp60Decoder implements CompressionDecoder.Decoder {

	private static final int HISTORY_SIZE = 65536;

	/**
	 * HuffLengthLEC: code lengths of the 294 Literal/EndOfStream/CopyOffset symbols (0-255
	 * literals, 256 end of stream, 257-288 copy-offset indexes, 289-292 offset-cache indexes).
	 */
	private static final int[] HUFF_LENGTH_LEC = {
		6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8,
		8, 8, 9, 8, 9, 9, 9, 9, 8, 8, 9, 9, 9, 9, 9, 9,
		8, 9, 9, 10, 9, 9, 9, 9, 9, 9, 9, 10, 9, 10, 10, 10,
		9, 9, 10, 9, 10, 9, 10, 9, 9, 9, 10, 10, 9, 10, 9, 9,
		8, 9, 9, 9, 9, 10, 10, 10, 9, 9, 10, 10, 10, 10, 10, 10,
		9, 9, 10, 10, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 10, 10,
		8, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		9, 10, 10, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 10, 10, 9,
		7, 9, 9, 10, 9, 10, 10, 10, 9, 10, 10, 10, 10, 10, 10, 10,
		9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 13, 10, 10, 10, 10,
		10, 10, 11, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		9, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 10, 9, 10, 10, 10,
		9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
		9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 9, 10,
		8, 9, 9, 10, 9, 10, 10, 10, 9, 10, 10, 10, 9, 9, 8, 7,
		13, 13, 7, 7, 10, 7, 7, 6, 6, 6, 6, 5, 6, 6, 6, 5,
		6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		8, 5, 6, 7, 7, 13
	};

	/**
	 * HuffLengthL: code lengths of the 32 LengthOfMatch symbols (MS-RDPEGDI 3.1.8.1.4.2).
	 */
	private static final int[] HUFF_LENGTH_LOM = {
		4, 2, 3, 4, 3, 4, 4, 5, 4, 5, 5, 6, 6, 7, 7, 8,
		7, 8, 8, 9, 9, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9
	};

	private static final int[] COPY_OFFSET_BITS = {
		0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
		7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14
	};

	private static final int[] COPY_OFFSET_BASE = {
		1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
		257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577, 32769, 49153
	};

	private static final int[] LOM_BITS = {
		0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
		3, 3, 3, 3, 4, 4, 4, 4, 6, 6, 8, 8, 14, 14
	};

	private static final int[] LOM_BASE = {
		2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 16, 18, 22, 26, 30,
		34, 42, 50, 58, 66, 82, 98, 114, 130, 194, 258, 514, 2, 2
	};

	private static final int LEC_BITS = 13;
	private static final int LOM_TABLE_BITS = 9;

	/**
	 * Decoding tables indexed by the next LEC_BITS (or LOM_TABLE_BITS) bits of the stream, least
	 * significant first: symbol << 4 | code length.
	 */
	private static final int[] LEC_TABLE = buildTable(HUFF_LENGTH_LEC, LEC_BITS);
	private static final int[] LOM_TABLE = buildTable(HUFF_LENGTH_LOM, LOM_TABLE_BITS);

	private final byte[] history = new byte[HISTORY_SIZE];
	private int historyOffset = 0;
	private final int[] offsetCache = new int[4];

	// bit reader state
	private byte[] input;
	private int inputPos;
	private int inputEnd;
	private long bits;
	private int bitCount;

	/**
	 * Canonical Huffman codes from the lengths (MS-RDPEGDI 3.1.8.1.4: codes assigned in order of
	 * length, then symbol), stored bit-reversed because the stream is read least significant bit
	 * first.
	 */
	private static int[] buildTable(int[] lengths, int tableBits) {
		final int[] table = new int[1 << tableBits];
		int code = 0;
		for (int length = 1; length <= tableBits; length++) {
			for (int symbol = 0; symbol < lengths.length; symbol++) {
				if (lengths[symbol] != length) {
					continue;
				}
				int reversed = Integer.reverse(code) >>> (32 - length);
				for (int i = reversed; i < table.length; i += 1 << length) {
					table[i] = (symbol << 4) | length;
				}
				code++;
			}
			code <<= 1;
		}
		return table;
	}

	@Override
	public final void close() {
		// PACKET_FLUSHED: the history and the offset cache start again empty
		historyOffset = 0;
		Arrays.fill(history, (byte) 0);
		Arrays.fill(offsetCache, 0);
	}

	private void fill() {
		while (bitCount <= 56 && inputPos < inputEnd) {
			bits |= (long) (input[inputPos++] & 0xff) << bitCount;
			bitCount += 8;
		}
	}

	private int peek(int n) {
		fill();
		return (int) (bits & ((1L << n) - 1));
	}

	private void skip(int n) {
		bits >>>= n;
		bitCount -= n;
	}

	private int read(int n) {
		if (n == 0) {
			return 0;
		}
		final int value = peek(n);
		if (bitCount < n) {
			throw new IllegalStateException("RDP 6.0 bulk data ends inside a code");
		}
		skip(n);
		return value;
	}

	private int decode(int[] table, int tableBits) {
		final int entry = table[peek(tableBits)];
		final int length = entry & 0xf;
		if (length == 0 || bitCount < length) {
			throw new IllegalStateException("Incorrect RDP 6.0 bulk data");
		}
		skip(length);
		return entry >> 4;
	}

	/**
	 * packetAtFront (PACKET_AT_FRONT): the last 32 KB of history move to its start before this
	 * packet is decoded.
	 */
	@Override
	public final byte[] decompress(byte[] data, int offset, int length, boolean packetAtFront, int[] historyOff, int[] decompressedBytes) {
		if (packetAtFront) {
			final int keep = HISTORY_SIZE / 2;
			final int from = Math.max(historyOffset - keep, 0);
			System.arraycopy(history, from, history, 0, historyOffset - from);
			historyOffset -= from;
			Arrays.fill(history, historyOffset, HISTORY_SIZE, (byte) 0);
		}
		input = data;
		inputPos = offset;
		inputEnd = offset + length;
		bits = 0;
		bitCount = 0;
		final int start = historyOffset;
		historyOff[0] = start;

		while (true) {
			final int symbol = decode(LEC_TABLE, LEC_BITS);
			if (symbol < 256) {
				if (historyOffset >= HISTORY_SIZE) {
					throw new IllegalStateException("RDP 6.0 history buffer overflow");
				}
				history[historyOffset++] = (byte) symbol;
				continue;
			}
			if (symbol == 256) {
				// EndOfStream
				break;
			}
			int copyOffset;
			if (symbol < 289) {
				final int index = symbol - 257;
				copyOffset = COPY_OFFSET_BASE[index] + read(COPY_OFFSET_BITS[index]) - 1;
				offsetCache[3] = offsetCache[2];
				offsetCache[2] = offsetCache[1];
				offsetCache[1] = offsetCache[0];
				offsetCache[0] = copyOffset;
			} else {
				final int index = symbol - 289;
				if (index > 3) {
					throw new IllegalStateException("Incorrect RDP 6.0 offset cache index: " + index);
				}
				copyOffset = offsetCache[index];
				offsetCache[index] = offsetCache[0];
				offsetCache[0] = copyOffset;
			}
			final int lomIndex = decode(LOM_TABLE, LOM_TABLE_BITS);
			if (lomIndex >= LOM_BASE.length) {
				throw new IllegalStateException("Incorrect RDP 6.0 length of match index: " + lomIndex);
			}
			final int lengthOfMatch = LOM_BASE[lomIndex] + read(LOM_BITS[lomIndex]);
			final int source = historyOffset - copyOffset;
			if (source < 0 || copyOffset <= 0 || historyOffset + lengthOfMatch > HISTORY_SIZE) {
				throw new IllegalStateException("Incorrect RDP 6.0 copy: offset " + copyOffset + ", length " + lengthOfMatch);
			}
			// byte by byte: the source may overlap the bytes being written
			for (int i = 0; i < lengthOfMatch; i++) {
				history[historyOffset + i] = history[source + i];
			}
			historyOffset += lengthOfMatch;
		}
		input = null;
		if (decompressedBytes != null) {
			decompressedBytes[0] = historyOffset - start;
		}
		return history;
	}
}
