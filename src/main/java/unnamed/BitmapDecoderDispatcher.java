/*
 * Chooses a bitmap decoder by color depth: 32 bits per pixel go to the native decoder, which is
 * told through its first argument whether the source is compressed, while every other depth goes
 * to the pluggable decoder given to the constructor. Both entry points write pixels into the
 * caller's int array, and the one-element boolean array reports whether alpha was decoded.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.bitmap.NativeRdp6BitmapDecoder;

public final class BitmapDecoderDispatcher {
    private BitmapDecoder decoder;
    private NativeRdp6BitmapDecoder nativeDecoder;

    /**
     * Each method reads source bytes from srcOff, using the bitmap size and depth, and writes
     * pixels into dst; the dispatcher ignores the int result.
     */
    public interface BitmapDecoder {
        int decodeCompressed(byte[] src, int srcOff, int width, int height, int bpp, int[] dst) throws RdplibException;;  
        int decodeUncompressed(byte[] src, int srcOff, int width, int height, int bpp, int[] dst) throws RdplibException;
    }
    
    public interface Rdp6Callback {
        public void decode2(boolean compressed, byte[] src, int srcOff, int width, int height, 
                boolean[] outDecodedAlpha, int[] outDecodedAlphaData);
    }
    
    public BitmapDecoderDispatcher(BitmapDecoder decoder, NativeRdp6BitmapDecoder  nativeDecoder) {
        this.decoder = decoder;
        this.nativeDecoder = nativeDecoder;
    }
    
    public void decode (byte[] src, int srcOff, int width, int height, int bpp, boolean[] outDecodedAlpha,  int[] outDecodedAlphaData) throws RdplibException {
        if (bpp == 32) {
            nativeDecoder.decode2(false, src, srcOff, width, height, outDecodedAlpha, outDecodedAlphaData);
        } else {
            // Depths other than 32 report no alpha on this path, so the flag is cleared; a null
            // array just skips the report.
            if (outDecodedAlpha != null) {
                outDecodedAlpha[0] = false;
            }
            
            decoder.decodeUncompressed(src, srcOff, width, height, bpp, outDecodedAlphaData);
        }
    }
    
    public void decodeCompressed2 (byte[] src, int srcOff, int width, int height, int bpp, boolean[] outDecodedAlpha,  int[] outDecodedAlphaData) throws RdplibException {
        if (bpp == 32) {
            nativeDecoder.decode2(true, src, srcOff, width, height, outDecodedAlpha, outDecodedAlphaData);
        } else {
            if (outDecodedAlpha != null) {
                outDecodedAlpha[0] = false;
            }
            
            decoder.decodeCompressed(src, srcOff, width, height, bpp, outDecodedAlphaData);
        }
    }
}
