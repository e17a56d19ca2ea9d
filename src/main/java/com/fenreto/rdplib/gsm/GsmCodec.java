/*
 * Wraps a native GSM audio codec from the rdpjni library. Each instance creates one native handle
 * when constructed and destroys it when finalized.
 */
package com.fenreto.rdplib.gsm;

public class GsmCodec {

    /**
     * Valid until finalize destroys it.
     */
    public final long nativeHandle;

    static {
        System.loadLibrary("rdpjni");
    }

    public GsmCodec() {
        nativeHandle = create();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy(nativeHandle);
        } finally {
            super.finalize();
        }
    }

    private native long create();

    private native void destroy(long handle);

    public native int decode(final long handle, final int len, final byte[] in, final int inOffset, final short[] out, final int outOffset);

    public native void encode(final long handle, final int len, final short[] in, final int inOffset, final byte[] out, final int outOffset);
}
