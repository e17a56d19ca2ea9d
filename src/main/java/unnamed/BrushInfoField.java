package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.Buffer;
import java.util.Arrays;

/**
 * Contains generic data for brushes.
 */
public final class BrushInfoField {
	private GenericColor backColor = new GenericColor();
	private GenericColor foreColor = new GenericColor();
	private int brushOrgX = 0;
	private int brushOrgY = 0;
	private int brushStyle = 0;
	private int brushHatch = 0;
	private byte[] brushExtra = new byte[7];
	/**
	 * Reads only the fields whose presence bit is set, starting at bit i[0]. i[0] always advances
	 * by seven, so the caller's next field starts at the right bit.
	 */
	public final int decode(ReceivingBuffer reader, int current, int inputFlags, int[] i)
	{
		int next = current;
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			next = backColor.read(reader, next);
		}
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			next = foreColor.read(reader, next);
		}
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			brushOrgX = reader.buffer.get(next) & 0xFF;
			next += 1;
		}
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			brushOrgY = reader.buffer.get(next) & 0xFF;
			next+=1;
		}
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			brushStyle = reader.buffer.get(next) & 0xFF;
			next+=1;
		}
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			brushHatch = reader.buffer.get(next) & 0xFF;
			next+=1;
		}
		if (PixelConverter.isBitSet(inputFlags, i[0]++)) {
			byte[] buffer = brushExtra;
			final int toRead = brushExtra.length;
			((Buffer) reader.buffer).position(next);
			reader.buffer.get(buffer, 0, toRead);
			next += brushExtra.length;
		}
		return next;
	}
	/**
	 * Creates a brush pattern according to the brush style byte.
	 */
	public final IntBitwiseOp toBrush(int bpp, int[] colorTable, CachedBrush[] cachedBrushes) throws RdplibException
	{
		IntBitwiseOp brush;
		// Bit 0x80 selects a cached brush, and the hatch byte is then the cache index, which is
		// never negative because it was read unsigned.
		if (0 != (brushStyle & 0x80)) {
			// cache hit, the hatch byte holds the cache index
			if (brushHatch >= cachedBrushes.length) {
				throw new RdplibException("Incorrect brush cache index.");
			}
			final int foreColorConverted = PixelConverter.convertPixel((byte)foreColor.redOrPaletteIndex, (byte)foreColor.green, (byte)foreColor.blue, bpp, colorTable);
			final int backColorConverted = PixelConverter.convertPixel((byte)backColor.redOrPaletteIndex, (byte)backColor.green, (byte)backColor.blue, bpp, colorTable);
			final CachedBrush b = cachedBrushes[brushHatch];
			switch (b.brushStyle) {
			case 1:
			{
				brush = new BrushPattern(b.monoPattern, foreColorConverted, backColorConverted);
				break;
			}
			case 3:
			{
				brush = new BrushPattern(b.colorPattern, colorTable);
				break;
			}
			default:
			{
				// Any other cached style reuses the brush object stored in the cache entry.
				brush = b.generalBrush;
				break;
			}
			}
		}
		else {
			// Style 0 is solid, 1 null, 2 hatched but drawn as null, and 3 a pattern from the
			// hatch and extra bytes; any other value throws.
			switch (brushStyle & 0x7F) {
			case 0:
			{
				final int color = PixelConverter.convertPixel((byte)foreColor.redOrPaletteIndex, (byte)foreColor.green, (byte)foreColor.blue, bpp, colorTable);
				brush = new SolidPattern(color);
				break;
			}
			case 2:
			{
				System.out.println("BS_HATCHED brush pattern is not implemented, using NullPattern instead.");
				// falls through to the null pattern
			}
			case 1:
			{
				brush = new NullPattern();
				break;
			}
			case 3:
			{
				final int foreColorConverted = PixelConverter.convertPixel((byte)foreColor.redOrPaletteIndex, (byte)foreColor.green, (byte)foreColor.blue, bpp, colorTable);
				final int backColorConverted = PixelConverter.convertPixel((byte)backColor.redOrPaletteIndex, (byte)backColor.green, (byte)backColor.blue, bpp, colorTable);
				// The hatch byte and the seven extra bytes form the eight pattern rows; the back
				// colour comes before the fore colour.
				brush = new BrushPattern(brushHatch, brushExtra, brushOrgX, brushOrgY, backColorConverted, foreColorConverted);
				break;
			}
			default:
				throw new RdplibException("Unrecognized brush style: " + (brushStyle&0x7F));
			}
		}
		return brush;
	}
	@Override
	public final String toString() {
		return "BrushInfoField [_backColor=" + backColor + ", _brushExtra="
				+ Arrays.toString(brushExtra) + ", _brushHatch="
				+ brushHatch + ", _brushOrgX=" + brushOrgX
				+ ", _brushOrgY=" + brushOrgY + ", _brushStyle="
				+ brushStyle + ", _foreColor=" + foreColor + "]";
	}
}
