/*
 * Base decoder that reads no bits, resets isLiteral and value to 0 and returns 0. Subclasses call
 * it first to clear their state.
 */
package com.fenreto.rdplib;

import flavor.BitstreamInterface;

import java.io.IOException;

public class LiteralOrCopyOffset
{

    public int get(BitstreamInterface bs) throws IOException
    {
        int ret = 0;
        isLiteral = 0;
        value = 0;
        return ret;

    }

    int isLiteral,value;

}
