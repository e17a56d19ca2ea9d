/*
 * A fixed 32768-byte circular byte queue that passes data from a producer thread to a consumer
 * thread under one monitor. transferTo waits for enough free space, has a Sink fill the array at
 * writePos in at most two contiguous chunks, then advances writePos. read waits for stored bytes
 * and copies them out from readPos, and it can also report free space and the running write total.
 * Each side calls notify after moving its position, so a waiting partner checks again. closed is
 * set when a StreamPump reaches end of stream, and after that a reader that finds the buffer empty
 * gets -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ByteRingBuffer {
    /**
     * Monitor that guards both positions, the flags and the array contents; both sides wait and
     * notify on it.
     */
    final Object lock;
    final byte[] buffer;
    int writePos;
    private int readPos;
    /**
     * Sum of all chunk sizes passed to a sink, handed to readers through totalWrittenOut.
     */
    private int totalWritten;
    /**
     * Tells full from empty when writePos equals readPos: true means full, and any read clears it.
     */
    private boolean wrapped;
    boolean closed;

    public ByteRingBuffer() {
        super();
        writePos = 0;
        readPos = 0;
        wrapped = false;
        closed = false;
        lock = new Object();
        buffer = new byte[32768];
    }

    final boolean isClosed() {
        synchronized (lock) {
            return closed;
        }
    }

    /**
     * Returns free space, not stored bytes. Example: with readPos 100 and writePos 300, free space
     * is 32768 - 200 = 32568; with readPos 300 and writePos 100, it is 200.
     */
    private int available() {
        synchronized (lock) {
            if (writePos == readPos) {
                return wrapped ? 0 : 32768;
            } else if (writePos > readPos) {
                return 32768 - (writePos - readPos);
            } else {
                return readPos - writePos;
            }
        }
    }

    /**
     * Blocks until size bytes fit, so size must not exceed 32768. A CopySink must have its source
     * and offset set before this call.
     */
    public final void transferTo(Sink sink, int size) throws IOException, InterruptedException {
        if (size == 0) {
            return;
        }
        synchronized (lock) {
            while (available() < size) {
                lock.wait();
            }
            // Free space from writePos runs to the array end, so a longer request is split and the
            // rest recurses from index 0, which the wait has already made room for. Example:
            // writePos 32000, readPos 500 and size 1000 give a chunk of 768, then 232 bytes at
            // index 0.
            if (writePos >= readPos) {
                int chunk = Math.min(size, 32768 - writePos);
                sink.accept(chunk);
                totalWritten += chunk;
                // If end of stream arrives during the sink, writePos does not move, so a reader
                // never sees those bytes.
                if (isClosed()) {
                    return;
                }
                writePos += chunk;
                if (writePos == 32768) {
                    writePos = 0;
                }
                // Catching up to readPos means the buffer is now full.
                if (writePos == readPos) {
                    wrapped = true;
                }
                if (size > chunk) {
                    transferTo(sink, size - chunk);
                }
            } else {
                // Free space here is the gap up to readPos, and the wait has already made it at
                // least size, so one chunk is enough.
                int chunk = Math.min(size, readPos - writePos);
                sink.accept(chunk);
                totalWritten += chunk;
                if (isClosed()) {
                    return;
                }
                writePos += chunk;
                if (writePos == 32768) {
                    writePos = 0;
                }
                if (writePos == readPos) {
                    wrapped = true;
                }
            }
            lock.notify();
        }
    }

    /**
     * Copies up to size stored bytes into out at offset and returns the count. It returns -1 only
     * when the buffer is empty and closed, so bytes still stored at close are drained first. The
     * optional one-element arrays receive free space and totalWritten after the copy.
     */
    public final int read(byte[] out, int offset, int size, int[] availableOut, int[] totalWrittenOut) throws InterruptedException {
        if (size == 0) {
            return 0;
        }
        synchronized (lock) {
            while (32768 - available() <= 0) {
                if (isClosed()) {
                    return -1;
                }
                lock.wait();
            }
            int maxRead = Math.min(size, 32768 - available());
            int count;
            // Stored data is contiguous from readPos up to writePos.
            if (writePos > readPos) {
                count = Math.min(maxRead, (wrapped ? 32768 : writePos) - readPos);
                System.arraycopy(buffer, readPos, out, offset, count);
                readPos += count;
                if (readPos == 32768) {
                    readPos = 0;
                }
                wrapped = false;
            } else {
                // Stored data wraps: copy the tail up to the array end, then recurse for the rest
                // from index 0 with null outputs, since the outputs are filled below.
                count = Math.min(maxRead, 32768 - readPos);
                System.arraycopy(buffer, readPos, out, offset, count);
                readPos += count;
                if (readPos == 32768) {
                    readPos = 0;
                }
                wrapped = false;
                if (maxRead > count) {
                    int extra = read(out, offset + count, maxRead - count, null, null);
                    if (extra < 0) {
                        return -1;
                    }
                    count += extra;
                }
            }
            if (availableOut != null) {
                availableOut[0] = available();
            }
            if (totalWrittenOut != null) {
                totalWrittenOut[0] = totalWritten;
            }
            // Wakes one waiter, typically a writer blocked on free space.
            lock.notify();
            return count;
        }
    }

    interface Sink {
        void accept(int size) throws IOException;
    }

    /**
     * Sink that copies from a source array set by the caller. offset moves forward with each
     * chunk, so the second half of a split transfer continues where the first stopped.
     */
    final class CopySink implements Sink {
        public byte[] source;
        public int offset;
        private ByteRingBuffer owner;

        CopySink() {
            super();
            owner = ByteRingBuffer.this;
        }

        @Override
        public final void accept(int size) {
            System.arraycopy(source, offset, owner.buffer, owner.writePos, size);
            offset += size;
        }
    }

    /**
     * Sink that fills the array straight from an InputStream. It runs while transferTo holds the
     * lock, so readers stay blocked during the stream reads.
     */
    final class StreamPump implements Sink {
        private ByteRingBuffer owner;
        private final InputStream input;

        StreamPump(InputStream input) {
            super();
            owner = ByteRingBuffer.this;
            this.input = input;
        }

        @Override
        public final void accept(int size) throws IOException {
            int remaining = size;
            while (remaining > 0 && !owner.isClosed()) {
                // The offset size - remaining continues after the bytes already read for this
                // chunk.
                int read = input.read(owner.buffer, owner.writePos + (size - remaining), remaining);
                if (read >= 0) {
                    remaining -= read;
                } else {
                    // End of stream: mark the buffer closed and wake every waiter; the loop then
                    // exits on isClosed.
                    synchronized (owner.lock) {
                        owner.closed = true;
                        owner.lock.notifyAll();
                    }
                }
            }
        }
    }
}
