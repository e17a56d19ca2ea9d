/*
 * Wraps a native rdpjni decompressor through a handle that the field initializer creates before
 * the constructor allocates a reusable 65536-byte output array. decompress sends the input and the
 * packetAtFront flag to native code, then returns that same array with a start offset of 0. close
 * flushes the native state and keeps the handle, which only finalize destroys.
 */
package com.fenreto.rdplib.compression;

import unnamed.CompressionDecoder;

public class NativeRdp60BcDecoder implements CompressionDecoder.Decoder {

    static {
        System.loadLibrary("rdpjni");
    }

    private long nativeHandle = create();

    private byte[] outputBuffer;

    public NativeRdp60BcDecoder() {
        outputBuffer = new byte[65536];
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy(nativeHandle);
        } finally {
            super.finalize();
        }
    }

    @Override
    public final void close() {
        flush(nativeHandle);
    }

    @Override
    public final byte[] decompress(byte[] originalBuffer, int offset,
            int length, boolean packetAtFront, int[] historyOff,
            int[] decompressedBytes) {

        decode(nativeHandle, originalBuffer, offset, length, packetAtFront,
                outputBuffer, decompressedBytes);

        // The output starts at index 0 of the reused array, which each call overwrites.
        historyOff[0] = 0;

        return outputBuffer;
    }
    
    private native long create();

    private native void decode(long nativeHandle, byte[] originalBuffer, int offset, int length,
            boolean packetAtFront, /*ref*/ byte[] outputBuffer, /*ref*/ int[] decompressedBytes);

    private native void destroy(long nativeHandle);

    private native void flush(long nativeHandle);

}
