/*
 * Exposes the bitmap decoders of the native rdpjni library through the BitmapDecoder interface;
 * both methods run in native code and take a caller-supplied int array as the destination.
 */
package com.fenreto.rdplib.bitmap;

import unnamed.BitmapDecoderDispatcher;

public class NativeLegacyBitmapDecoder implements BitmapDecoderDispatcher.BitmapDecoder {
    
    static {
        System.loadLibrary("rdpjni");
    }
    
    @Override
    public native int decodeCompressed(byte[] src, int srcOffset,
        int srcLength, int dstWidth, int dstHeight, /*ref*/ int[] dst);

    @Override
    public native int decodeUncompressed(byte[] src, int srcOffset,
        int srcLength, int dstWidth, int dstHeight, /*ref*/ int[] dst);
}
