package com.fenreto.rdplib;

public class OrderCapabilityData extends CapabilityData {
	public final static int NEGOTIATEORDERSUPPORT = 0x0002;
	public final static int ZEROBOUNDSDELTASSUPPORT = 1 << 3;
	public final static int COLORINDEXSUPPORT = 1 << 5;
	public final static int SOLIDPATTERNBRUSHONLY = 1 << 6;

	public final static int ORD_LEVEL_1_ORDERS = 1;

	public final static int TS_NEG_DSTBLT_INDEX = 0;
	public final static int TS_NEG_PATBLT_INDEX = 1;
	public final static int TS_NEG_SCRBLT_INDEX = 2;
	public final static int TS_NEG_MEMBLT_INDEX = 3;
	public final static int TS_NEG_MEM3BLT_INDEX = 4;
	public final static int TS_NEG_DRAWNINEGRID_INDEX = 7;
	public final static int TS_NEG_LINETO_INDEX = 8;
	public final static int TS_NEG_MULTI_DRAWNINEGRID_INDEX = 9;
	public final static int TS_NEG_SAVEBITMAP_INDEX = 11;
	public final static int TS_NEG_MULTIDSTBLT_INDEX = 15;
	public final static int TS_NEG_MULTIPATBLT_INDEX = 16;
	public final static int TS_NEG_MULTISCRBLT_INDEX = 17;
	public final static int TS_NEG_MULTIOPAQUERECT_INDEX = 18;
	public final static int TS_NEG_FAST_INDEX_INDEX = 19;
	public final static int TS_NEG_POLYGON_SC_INDEX = 20;
	public final static int TS_NEG_POLYGON_CB_INDEX = 21;
	public final static int TS_NEG_POLYLINE_INDEX = 22;
	public final static int TS_NEG_FAST_GLYPH_INDEX = 24;
	public final static int TS_NEG_ELLIPSE_SC_INDEX = 25;
	public final static int TS_NEG_ELLIPSE_CB_INDEX = 26;
	public final static int TS_NEG_INDEX_INDEX = 27;

	public int textANSICodePage = 0;
	public byte[] orderSupport = new byte[32];
	public int orderFlags = 0;

	public int apply(SendingBuffer buffer, int offset) {
		int new_offset = offset;

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x0000);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, textANSICodePage);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x0000);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x0000);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, 230400);
		new_offset += 4;
		buffer.set32LsbFirst(new_offset, 0x00000000);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x0000);
		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 1697);

		// orderSupport (32 bytes): An array of 32-bit flags that specifies the support for primary
		// orders. The index to this array is specified by one of the TS_NEG_XXX_INDEX defines.
		// For entries related to the Fast Index primary order see [MS-RDPEGDI] section
		// 2.2.2.2.1.2.13. Each TS_NEG_XXX_INDEX and its related primary order is described
		// in detail in [MS-RDPEGDI] sections 2.2.2.2.1.1.
		// By default, all flags are cleared.

		new_offset += orderSupport.length;
		buffer.setByteArray(new_offset, orderSupport);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, orderFlags);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x0000);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x0001);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 0x00);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 20);

		new_offset += 2;
		buffer.set16LsbFirst(new_offset, 1);

		new_offset += 4;
		buffer.set32LsbFirst(new_offset, 0x0);

		// terminalDescriptor (16 bytes): unused, all zeros
		new_offset += 16;

		return new_offset;
	}

	public int parse(ReceivingBuffer buffer, int offset, int length) {
		int newOffset = offset;

		// Terminal Descriptor
		newOffset += 16;

		// Padding
		newOffset += 4;

		// Desktop save X granularity
		newOffset += 2;

		// Desktop save Y granularity
		newOffset += 2;

		// Padding
		newOffset += 2;

		// Maximum order level
		newOffset += 2;

		// Number of fonts
		newOffset += 2;

		// Flags
		orderFlags = buffer.get16LsbFirst(newOffset);
		newOffset += 2;

		buffer.getByteArray(newOffset, orderSupport, 0, orderSupport.length);
		newOffset += orderSupport.length;

		// Text Flags
		newOffset += 2;

		// Order support ex flags
		newOffset += 2;

		// Padding
		newOffset += 4;

		// Desktop save size
		newOffset += 4;

		// Padding
		newOffset += 2;

		// Padding
		newOffset += 2;

		// Text ANSI code page
		newOffset += 2;

		// Padding
		newOffset += 2;

		return newOffset;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void beProcessed(RdpLayer rdpLayer) {
		rdpLayer.processServerCapabilityData(this);
	}
}
