/*
 * Supplies bulk-compression decoders for the MPPC 64K, RDP 6.0 and RDP 6.1 levels. The first two
 * use native implementations unless App reports a TV device, where the Java ones are used; RDP 6.1
 * always gets the native decoder. A static helper reads a little-endian integer from a stream.
 */
package unnamed;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.compression.Mppc64BcDecoder;
import com.fenreto.rdplib.compression.NativeMppc64BcDecoder;
import com.fenreto.rdplib.compression.NativeRdp60BcDecoder;
import com.fenreto.rdplib.compression.NativeRdp61BcDecoder;

import java.io.IOException;
import java.io.InputStream;

public final class BcDecoderFactory implements CompressionDecoder.DecoderFactory {

    /**
     * Builds the value from byteCount bytes, least significant first; e.g. bytes 0x34, 0x12 give
     * 0x1234. A -1 from read at end of stream ORs in all ones from that shift upward.
     */
    public static long readLittleEndian(InputStream stream, int byteCount) throws IOException {
        long result = 0;
        for (int i = 0; i < byteCount; i++) {
            long b = stream.read();
            result |= b << (i * 8);
        }
        return result;
    }

    public BcDecoderFactory() {
    }

    public BcDecoderFactory(SessionActivity activity) {
        this.activity = activity;
    }
    private SessionActivity activity;

    @Override
    public final CompressionDecoder.LevelDecoder createMppc64Decoder() {
        if(App.isNotTvDevice())
            return new NativeMppc64BcDecoder();
        else
            return new Mppc64BcDecoder();
    }

    @Override
    public final CompressionDecoder.Decoder createRdp60Decoder() {
        if(App.isNotTvDevice())
            return new NativeRdp60BcDecoder();
        else
            return new JavaRdp60Decoder();
    }

    @Override
    public final NativeRdp61BcDecoder createRdp61Decoder() {
        return new NativeRdp61BcDecoder();
    }
}
