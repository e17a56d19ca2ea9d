/*
 * Turns chunks pushed by a producer through the ByteSink2 methods into a blocking InputStream.
 * Each write enqueues a byte array on a thread-safe queue, and reads drain it chunk by chunk with
 * a cursor into the current chunk. An empty chunk marks the end of the stream, and writeInt always
 * enqueues one. The cursor fields currentChunk and chunkOffset are plain, unsynchronised fields.
 */
package unnamed;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Will block
 **/
public final class QueuedInputStream extends InputStream implements ByteSink2 {

    private volatile LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<byte[]>();
    /**
     * One-byte scratch buffer reused by read().
     */
    private byte[] singleByte = new byte[1];
    private byte[] currentChunk;
    /**
     * Index of the next unread byte in currentChunk; it equals the chunk's length once the chunk
     * is used up.
     */
    private int chunkOffset;

    @Override
    public final int read() {
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }
        //cast from signed to unsigned
        return singleByte[0] & 0xFF;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        if (buffer == null) {
            throw new NullPointerException();
        }

        // Rejects ranges that run past the end: length 10 at offset 8 in a 16-byte buffer fails,
        // since 10 > 16 - 8.
        if (offset < 0 || length < 0 || length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        }

        if (length == 0) {
            return 0;
        }

        int position = 0;
        try {
            while (position < length) {
                // A new chunk is taken only when none is held or the held one is used up.
                if (currentChunk == null || chunkOffset >= currentChunk.length) {
                    if (chunks.peek() == null) {
                        //Only block if we haven't read anything yet
                        if (position != 0) return position; 
                        currentChunk = chunks.take(); //block
                        chunkOffset = 0;
                        //length 0 signals the end of the stream
                        if (currentChunk.length == 0) return -1;
                    }
                    else {
                        currentChunk = chunks.take(); //no need to block.
                        chunkOffset = 0;
                        //length 0 signals the end of the stream
                        if (currentChunk.length == 0) return -1;
                    }
                }

                // Copies as much as both sides allow: with a 5-byte chunk at offset 3 and 4 bytes
                // still wanted, it copies min(2, 4) = 2 bytes and loops to the next chunk.
                int remaining = currentChunk.length - chunkOffset;
                int bytesToRead = Math.min(remaining, length - position);
                System.arraycopy(currentChunk, chunkOffset, buffer, offset + position, bytesToRead);
                position += bytesToRead;
                chunkOffset += bytesToRead;
            }
        }
        catch (InterruptedException ie) {
            // An interrupted take ends the read with -1, the same result as end of stream.
            ie.printStackTrace();
            return -1;
        }
        return position;
    }

    @Override
    public final int available() {
        // Reports bytes from one chunk only: what is left of the current chunk, or else the size
        // of the next queued chunk, which is 0 for the end marker.
        int remainingInCurrent = 0;
        if (currentChunk != null) {
            remainingInCurrent = currentChunk.length - chunkOffset;
        }
        if (remainingInCurrent > 0) return remainingInCurrent;

        byte[] nextChunk = chunks.peek(); //does not block
        if (nextChunk == null) return 0;
        return nextChunk.length;
    }

    @Override
    public final void writeBytes(byte[] bytes) {
        try {
            // Enqueues the caller's own array, not a copy, and an empty array here also ends the
            // stream.
            chunks.put(bytes);
            // Producer throttle: when more than 5 chunks are queued after a put, the writer sleeps
            // 100 ms; the put itself does not block because the queue has no capacity limit.
            if(chunks.size()>5)
                Thread.sleep(100);
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    @Override
    public final void writeBytesPrefixed(byte[] bytes, int length) {
        //Does not block
        try {
            // Copies the first length bytes, so the caller may reuse its array; a length of 0
            // enqueues an empty chunk, which readers treat as end of stream.
            byte[] bytesArray = new byte[length];
            System.arraycopy(bytes, 0, bytesArray, 0, length);
            chunks.put(bytesArray);
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    @Override
    public final void writeInt(int errorCode) {
        //Does not block
        try {
            if (errorCode != 0) {
                // The code is printed in hex, so 255 prints as ff.
                System.err.println("Asynchronous call ended with error code:" + Integer.toHexString(errorCode));
            }
            //Enqueue an empty chunk, which read() reports as the end of the stream
            chunks.put( new byte[0]);
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }
}
