/*
 * Wraps a native rdpjni decompressor whose handle the constructor creates before it allocates a
 * 2097144-byte output array. Each decompress call passes the input and the packetAtFront flag to
 * native code, which decodes into that one array; the array is returned directly with a start
 * offset of 0. close flushes the native state and keeps the handle; finalize destroys it.
 */
package com.fenreto.rdplib.compression;

import unnamed.CompressionDecoder;

public class NativeRdp61BcDecoder implements CompressionDecoder.Decoder {
    
    static {
        System.loadLibrary("rdpjni");
    }

    private long nativeHandle;
    
    /**
     * Much larger than the 65536-byte output arrays of the other native decoders.
     */
    private final int bufferSize = 2097144;
    
    private byte[] outputBuffer;

    public NativeRdp61BcDecoder() {
        nativeHandle = create();
        outputBuffer = new byte[bufferSize];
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
    public final byte[] decompress(byte[] originalBuffer, int offset, int length,
            boolean packetAtFront, int[] historyOffset, int[] decompressedBytes) {
        decode(nativeHandle, originalBuffer, offset, length, packetAtFront,
                outputBuffer, decompressedBytes);

        // The same array is returned on every call, so callers must consume it before
        // decompressing again.
        historyOffset[0] = 0;

        return outputBuffer;
    }

    private native long create();
    
    private native void decode(long nativeHandle, byte[] inputBuffer, int inputBufferOffset, int length,
            boolean packetAtFront, /*ref*/ byte[] outputBuffer, /*ref*/ int[] decompressedBytes);
    
    private native void destroy(long nativeHandle);
    
    private native void flush(long nativeHandle);
}
