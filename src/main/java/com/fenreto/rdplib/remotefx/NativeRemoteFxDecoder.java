package com.fenreto.rdplib.remotefx;

/**
 * RemoteFX (MS-RDPRFX) tile decoder in the native library. One call decodes one 64x64 tile: the
 * RLGR-coded Y, Cb and Cr components (entropyMode RLGR1 = 1, RLGR3 = 4), each band dequantized by
 * the factor given for it (bands 9..0 of luma, blue and red chroma), inverse DWT and YCbCr to RGB.
 * The result is 4096 ARGB pixels, row by row.
 */
public class NativeRemoteFxDecoder {

    static {
        System.loadLibrary("rdpjni");
    }

    public NativeRemoteFxDecoder() {
    }

    public native int[] decodeTile(int entropyMode,
            int lmax9, int lmax8, int lmax7, int lmax6, int lmax5, int lmax4, int lmax3, int lmax2, int lmax1, int lmax0,
            int cmax9, int cmax8, int cmax7, int cmax6, int cmax5, int cmax4, int cmax3, int cmax2, int cmax1, int cmax0,
            int rmax9, int rmax8, int rmax7, int rmax6, int rmax5, int rmax4, int rmax3, int rmax2, int rmax1, int rmax0,
            byte[] y, int yLength, byte[] cb, int cbLength, byte[] cr, int crLength);
}
