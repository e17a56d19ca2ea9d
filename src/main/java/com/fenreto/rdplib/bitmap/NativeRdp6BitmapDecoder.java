/*
 * Adapts the native rdpjni bitmap decode function to the Rdp6Callback interface, passing every
 * argument through unchanged to the private native method.
 */
package com.fenreto.rdplib.bitmap;

import unnamed.BitmapDecoderDispatcher;

public class NativeRdp6BitmapDecoder implements BitmapDecoderDispatcher.Rdp6Callback {

    static {
        System.loadLibrary("rdpjni");
    }

    private native int decode(boolean useVariableBitCounts, byte[] src, int srcOffset, int srcLength, int dstWidth, boolean[] fl, int[] dst);
    
    @Override
    public final void decode2(boolean useVariableBitCounts,
            byte[] srcData, int srcOffset, int srcLength,
            int dstWidth, boolean[] fl, int[] dstData) {
        // The int returned by the native call is discarded, because decode2 returns void.
        decode(useVariableBitCounts, srcData, srcOffset, srcLength, dstWidth, fl, dstData);
    }
}
