/*
 * Implements each SampleProcessor operation as a pass-through. scale and clip only print a
 * message. Five block operations copy width*height values unchanged, while multiplyBlock,
 * copyBlock and filterLow write the bitwise complement. mixBlocks complements a rectangle between
 * two strided arrays.
 */
package unnamed;

/**
 * SampleProcessor whose operations only copy or invert the data.
 */
public final class NullPattern extends SampleProcessor
{


    @Override
    public final void scale(int[] indata,
                            int width, int height)
    {
        // Only prints a message; indata is left unchanged.
        System.out.println("NullPattern.replicate() was called.");
        return;
    }

    @Override
    public final void clip(int[] indata,
                           int width, int height)
    {
        System.out.println("NullPattern.replicateInverted() was called.");
        return;
    }

    @Override
    public final void addBlock(int[] indata, int[] outdata,
                               int width, int height)
    {
        // Both arrays must hold at least width * height values, or arraycopy throws
        // IndexOutOfBoundsException.
        int last = width * height;

        // Array equals is reference identity, so the copy is skipped only when both arguments are
        // the same array, where copying would change nothing.
        if (!indata.equals(outdata))
        {
            System.arraycopy(indata, 0, outdata, 0, last);
        }
    }

    @Override
    public final void subtractBlock(int[] indata, int[] outdata,
                                    int width, int height)
    {
        int last = width * height;

        if (!indata.equals(outdata))
        {
            System.arraycopy(indata, 0, outdata, 0, last);
        }
    }

    @Override
    public final void filterMid(int[] indata, int[] outdata,
                                int width, int height)
    {
        int last = width * height;

        if (!indata.equals(outdata))
        {
            System.arraycopy(indata, 0, outdata, 0, last);
        }
    }

    @Override
    public final void multiplyBlock(int[] indata, int[] outdata,
                                    int width, int height)
    {
        int last = width * height;

        // Each output value is the bitwise NOT of its input, e.g. 0x00FF00FF becomes 0xFF00FF00;
        // this also works in place when both arrays are the same.
        for (int i = 0; i < last; i++)
            outdata[i] = ~indata[i];
    }

    @Override
    public final void mixBlocks(int[] indata1,
                                int start1, int rowBytes1,
                                int[] indata2,
                                int start2, int rowBytes2,
                                int width,
                                int height)
    {
        // Writes the complement of a width by height block of indata1 into indata2. After each row
        // the starts advance by rowBytes1 and rowBytes2, counted in int elements; with start 0 and
        // rowBytes 4, row 1 begins at index 4.
        int x, y;
        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                indata2[start2 + x] = ~indata1[start1 + x];
            }
            start1 += rowBytes1;
            start2 += rowBytes2;
        }
    }

    @Override
    public final void divideBlock(int[] indata, int[] outdata,
                                  int width, int height)
    {
        int last = width * height;

        if (!indata.equals(outdata))
        {
            System.arraycopy(indata, 0, outdata, 0, last);
        }
    }

    @Override
    public final void filterHigh(int[] indata, int[] outdata,
                                 int width, int height)
    {
        int last = width * height;

        if (!indata.equals(outdata))
        {
            System.arraycopy(indata, 0, outdata, 0, last);
        }
    }

    @Override
    public final void copyBlock(int[] indata, int[] outdata,
                                int width, int height)
    {
        int last = width * height;

        for (int i = 0; i < last; i++)
            outdata[i] = ~indata[i];
    }

    @Override
    public final void filterLow(int[] indata, int[] outdata,
                                int width, int height)
    {
        int last = width * height;

        for (int i = 0; i < last; i++)
            outdata[i] = ~indata[i];
    }
}
