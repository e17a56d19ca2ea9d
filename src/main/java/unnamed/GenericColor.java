/*
 * Reads three consecutive unsigned bytes into the first, green and blue fields and returns offset
 * + 3. Each value ranges from 0 to 255.
 */
package unnamed;

public final class GenericColor
{
    public int redOrPaletteIndex = 0;
    public int green = 0;
    public int blue = 0;

    GenericColor() { }

    public final int read(ReceivingBuffer br, int offset)
    {
        int ptr = offset;
        redOrPaletteIndex = br.buffer.get(ptr) & 0xff; ptr++;
        green = br.buffer.get(ptr) & 0xff; ptr++;
        blue = br.buffer.get(ptr) & 0xff; ptr++;
        return ptr;
    }

    @Override
    public final String toString() {
        return "GenericColor [_blue=" + blue + ", _green=" + green + ", _redOrPaletteIndex=" + redOrPaletteIndex + "]";
    }
}
