/*
 * Wraps a native rdpjni decompressor that is addressed by a handle, which the field initializer
 * creates before the constructor body runs. Each decompress call passes the level and the input to
 * native code, which decodes into one 65536-byte output array that this instance reuses and
 * returns directly. close flushes the native state and keeps the handle; only finalize destroys
 * it.
 */
package com.fenreto.rdplib.compression;

import unnamed.CompressionDecoder;

public class NativeMppc64BcDecoder implements CompressionDecoder.LevelDecoder {

    static {
        // If the library cannot be found, loading fails with UnsatisfiedLinkError when the class
        // is initialised.
        System.loadLibrary("rdpjni");
    }

    private long nativeHandle = create();

    private byte[] outputBuffer;

    public NativeMppc64BcDecoder() {
        // Flushes the freshly created handle before the first decode.
        flush(nativeHandle);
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
    public final byte[] decompress(byte[] originalBuffer, int offset, int length,
            int compressionLevel, boolean packetAtFront, int[] historyOff, int[] decompressedBytes) {

        decode(nativeHandle, compressionLevel, originalBuffer, offset,
                length, packetAtFront, outputBuffer, decompressedBytes);

        // Callers read the returned array from index 0, and the next call overwrites it.
        historyOff[0] = 0;

        return outputBuffer;
    }

    private native long create();

    private native void decode(long nativeHandle, int compressionLevel, byte[] originalBuffer, int offset,
            int length, boolean packetAtFront, /*ref*/ byte[] outputBuffer, /*ref*/ int[] decompressedBytes);

    private native void destroy(long nativeHandle);

    private native void flush(long nativeHandle);

}
