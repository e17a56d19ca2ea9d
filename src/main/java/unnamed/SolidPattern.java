/*
 * Applies one fixed color to pixel arrays through bitwise operations. scale and clip fill a frame
 * with the color or its inverse, and most other methods write into current the result of combining
 * each reference pixel with the color by one operator: XOR, AND, OR, their negations, or a masked
 * variant. These methods touch indexes 0 to width*height-1 only; mixBlocks instead walks
 * rectangles row by row with separate offsets and row strides for source and destination.
 */
package unnamed;

import java.util.Arrays;

public final class SolidPattern extends SampleProcessor
{
    /**
     * The value every operation combines with; set once by the constructor.
     */
    private int color = 0;

    SolidPattern(final int color)
    {
        super();
        this.color = color;
    }

    @Override
    public final void scale(final int[] frame, final int width,
            final int height)
    {
        // Only the first width*height entries change, so a 4x3 frame fills indexes 0 to 11.
        Arrays.fill(frame, 0, width * height, this.color);
    }

    @Override
    public final void clip(final int[] frameBuffer, final int width,
            final int height)
    {
        // Writes the bitwise inverse, e.g. 0xFF00FF00 becomes 0x00FF00FF.
        Arrays.fill(frameBuffer, 0, width * height, ~this.color);
    }

    @Override
    public final void addBlock(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // XOR with the same color twice restores the reference value.
            current[i] = reference[i] ^ this.color;
        }
    }

    @Override
    public final void subtractBlock(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // Keeps only bits set in the color.
            current[i] = reference[i] & this.color;
        }
    }

    @Override
    public final void filterMid(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // Clears exactly the bits set in the color.
            current[i] = reference[i] & ~this.color;
        }
    }

    @Override
    public final void multiplyBlock(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // NAND of reference and color.
            current[i] = ~(reference[i] & this.color);
        }
    }

    @Override
    public final void mixBlocks(int[] reference, int referenceIndex, int rStep,
            int[] current, int currentIndex, int cStep, int width,
            int height)
    {
        // height serves as the row counter; each row advances the indexes by its own stride, so
        // width 2 with cStep 5 writes indexes 0,1 then 5,6.
        while (height-- > 0)
        {
            for (int x = 0; x < width; x++)
            {
                // Inverted reference pixel with the color bits forced on.
                current[currentIndex+x] = ~reference[referenceIndex+x] | this.color;
            }

            currentIndex += cStep;
            referenceIndex += rStep;
        }
    }

    @Override
    public final void divideBlock(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            current[i] = reference[i] | this.color;
        }
    }

    @Override
    public final void filterHigh(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // Forces on every bit the color lacks.
            current[i] = reference[i] | ~this.color;
        }
    }

    @Override
    public final void copyBlock(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // NOR of reference and color.
            current[i] = ~(reference[i] | this.color);
        }
    }

    @Override
    public final void filterLow(final int[] reference, final int[] current,
            final int width, final int height)
    {
        final int count = width * height;
        for (int i = 0; i < count; i++)
        {
            // XNOR: bits equal in reference and color become 1.
            current[i] = ~(reference[i] ^ this.color);
        }
    }
}
