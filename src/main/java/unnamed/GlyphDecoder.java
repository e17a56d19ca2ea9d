package unnamed;

public class GlyphDecoder {

	protected int offsetX = 0;
	protected int offsetY = 0;
	protected int lastIndexLength = 0;
	protected GenericColor inputBuffer = new GenericColor();
	protected GenericColor outputBuffer = new GenericColor();

	protected IntFieldReader indexCoder = new IntFieldReader(1);
	private byte[] instructions = null;

	protected int readGlyphData(ReceivingBuffer buf, int pos) {
		pos = indexCoder.readValue(buf, pos);

		if (instructions == null || instructions.length != indexCoder.value) {
			instructions = new byte[indexCoder.value];
		}

		byte[] instructions = this.instructions;
		int length = indexCoder.value;

		buf.buffer.position(pos);
		buf.buffer.get(instructions, 0, length);

		pos += indexCoder.value;
		return pos;
	}

	protected void runInstructions(BitmapSurfaceRenderer gx,
			GlyphCache glyphCache, RecordTable recordTable, int x, int y,
			boolean inv, boolean delta, boolean horiz, int fg, IntRect bounds) {
		final int[] _x = new int[] { x };
		final int[] _y = new int[] { y };
		final int[] ptr = new int[] { 0 };

		while (ptr[0] < instructions.length) {
			int instr = instructions[ptr[0]] & 0xff;
			switch (instr) {
			case 0xfe: {
				ptr[0]++;
				int c0 = instructions[ptr[0]++] & 0xff;

				KeyHolder glyph = recordTable.entries[c0];
				int drawn = 0;
				if (!inv) {
					drawn = lastIndexLength;
					if (drawn == 0) {
						drawn = instructions[ptr[0]++] & 0xff;
						if (0x80 == drawn) {
							drawn = (instructions[ptr[0]++] & 0xff)
									| ((instructions[ptr[0]++] & 0xff) << 8);
						}
					}
					if (delta) {
						drawn = -drawn;
					}
				}
				if (horiz) {
					_y[0] += drawn;
				} else {
					_x[0] += drawn;
				}

				final int[] glyphPtr = new int[] { 0 };
				if (glyph != null) {
					while (glyphPtr[0] < glyph.bytes.length) {
						drawGlyph(gx, lastIndexLength, glyphCache, glyph.bytes, glyphPtr,
								_x, _y, inv, delta, horiz, fg, bounds);
					}
				}
				break;
			}
			case 0xff: {
				ptr[0]++;
				int index = instructions[ptr[0]++] & 0xff;
				int size = instructions[ptr[0]++] & 0xff;
				byte[] bytes = new byte[size];
				int pos = ptr[0] - 3 - size;
				System.arraycopy(instructions, pos, bytes, 0, size);

				if (null == recordTable.entries[index]) {
					recordTable.entries[index] = new KeyHolder();
				}
				recordTable.entries[index].bytes = bytes;
				break;
			}
			default:
				drawGlyph(gx, lastIndexLength, glyphCache, instructions, ptr,
						_x, _y, inv, delta, horiz, fg, bounds);
				break;
			}
		}
	}

	private static void drawGlyph(BitmapSurfaceRenderer gx, int drawnLastTime,
			GlyphCache glyphCache, byte[] instructions, int[] ptr, int[] _x,
			int[] _y, boolean inv, boolean delta, boolean horiz, int fg,
			IntRect bounds) {

		CursorBitmap glyph = glyphCache.get(instructions[ptr[0]++] & 0xff);

		if (glyph == null) {
			System.err.println("GlyphOrderDataBase.drawGlyph: glyph is null");
		}

		boolean drawn = false;
		int temp = 0;
		if (!inv) {
			temp = drawnLastTime;
			if (drawnLastTime == 0) {
				if (ptr[0] < instructions.length) {
					temp = instructions[ptr[0]++] & 0xff;
					drawn = true;
					if (0x80 == temp) {
						drawn = false;
						if (ptr[0] + 1 < instructions.length) {
							temp = (instructions[ptr[0]++] & 0xff)
									| ((instructions[ptr[0]++] & 0xff) << 8);
							drawn = true;
						} else {
							System.err.println("GlyphOrderDataBase.drawGlyph: index value is out of bounds (2), index[0]: "
									+ ptr[0]
									+ ", length:"
									+ instructions.length);
						}
					}
				} else {
					System.err.println("GlyphOrderDataBase.drawGlyph: index value is out of bounds (1), index[0]: "
							+ ptr[0]
							+ ", length:"
							+ instructions.length);
				}
			}
		}

		if (!drawn) {
			if (glyph != null) {
				temp = glyph.getAdvance();
			}
		}

		if (delta) {
			temp = -temp;
		}

		if (!inv) {
			if (horiz) {
				_y[0] += temp;
			} else {
				_x[0] += temp;
			}
		}

		if (glyph != null) {
			gx.drawGlyphs(glyph, _x[0], _y[0], fg, bounds);
		}

		if (inv) {
			if (horiz) {
				_y[0] += temp;
			} else {
				_x[0] += temp;
			}
		}
	}
}
