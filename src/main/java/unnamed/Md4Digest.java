package unnamed;

import java.security.MessageDigest;

/**
 * Implementation of the MD4 message digest algorithm.
 * Note that MD4 is not secure anymore; it must not be used for
 * any new cryptographic purpose.
 */
public final class Md4Digest extends MessageDigest implements Cloneable {
    /**
     * state of the MD4 digest as four 32-bit words.
     */
    private int[] digestState = new int[4];
    /**
     * this buffer is used to collect 64 bytes (save an MD4 block) 
     * on method calls to {@link #engineUpdate(byte[],int,int)}.
     */
    private byte[] buffer = new byte[64];
    /**
     * the number of data bytes buffered in the local buffer 
     * as well as processed through the MD4 engine. This is 
     * stored as a long value so that more than 2^32 bytes can
     * be processed.
     */
    private long byteCount;
    /**
     * this field is used as a shared memory block for the 
     * the {@link #processBlock(byte[],int)} method. It allocates
     * memory once for each object instead of once per call 
     * to processBlock.
     */
    private int[] words = new int[16];

    /**
     * Create a new <CODE>Md4Digest</CODE> instance.
     */
    public Md4Digest() {
        super("MD4");
        engineReset();
    }

    /**
     * Create a new <CODE>Md4Digest</CODE> instance that matches
     * the provided digest e.g. regarding the state of the MD4
     * mechanism (digestState &lt;-&gt; byteCount).
     *
     * @param digest the digest instance to clone.
     */
    private Md4Digest(Md4Digest digest) {
        // create a new instance.
        this();
        // initialize the new instance to the digest.
        this.digestState = (int[]) digest.digestState.clone();
        this.buffer = (byte[]) digest.buffer.clone();
        this.byteCount = digest.byteCount;
    }

    /**
     * Clone this object.
     *
     * @return a deep clone of this object.
     */
    @Override
    public final Object clone() {
        return new Md4Digest(this);
    }

    /**
     * Reset the MD4 digest. That is initialize
     * the digest state and byte count and clear 
     * the local buffer with 0x00 bytes.
     */
    @Override
    public final void engineReset() {
        digestState[0] = 0x67452301;
        digestState[1] = 0xefcdab89;
        digestState[2] = 0x98badcfe;
        digestState[3] = 0x10325476;
        byteCount = 0L;
        for (int i = 0; i < 64; i++)
            buffer[i] = 0x00;
    }

    /**
     * Update the MD4 digest with one byte of input data.
     */
    @Override
    public final void engineUpdate(byte input) {
        // calculate the index of the byte in the current block and
        // increase the overall byte count.
        int where = (int) (byteCount % 64L);
        byteCount++;
        // store the input byte in the buffer
        buffer[where] = input;
        // an update of one byte actually only occurs if there is
        // a block completed on update.
        if (where == 63) { // 63 = 64 (is 1 block) - 1 (buffer starts at 0)
            processBlock(buffer, 0);
        }
    }

    /**
     * Update the MD4 digest with a specified amount of input data.
     */
    @Override
    public final void engineUpdate(byte[] input, int offset, int length) {

        if (offset < 0 || length < 0 || (long) offset + (long) length > (long) input.length)
            throw new ArrayIndexOutOfBoundsException();

        // calculate the start index for the next byte that will
        // be updated and calculate the number of bytes to copy
        // to that area. Increase the byte count according to the
        // number of bytes that we got.
        int where = (int) (byteCount % 64L);
        byteCount += (long) length;
        int copy = 64 - where;

        // push the data into blocks preceeding the last partial 
        // block and copy it to the buffer
        int index;
        if (length >= copy) {
            System.arraycopy(input, offset, buffer, where, copy);
            processBlock(buffer, 0);
            index = copy;
            while (index + 64 - 1 < length) {
                processBlock(input, offset + index);
                index += 64;
            }
            // set where to 0 because the only buffered data will 
            // be the partial block at the end.

            where = 0;
        } else
            index = 0;

        // Buffer the remaining bytes to prepare for the 
        // final block as well as the padding.

        if (index < length)
            System.arraycopy(input, offset + index, buffer, where, length - index);
    }

    /**
     * Create the digest value. The MD4 mechanism is finished, the current 
     * digest state as well as the residual block data will be encoded in 
     * a byte array returned.
     *
     * @return the digest value (16 bytes for MD4).
     */
    @Override
    public final byte[] engineDigest() {

        // calculate the where index of the partial block and the 
        // size of the padding so that the data length ends the
        // last block.

        int where = (int) (byteCount % 64L);
        int padding;
        if (where < 56)
            padding = 56 - where;
        else
            padding = 64 + 56 - where;
        int pad = padding;
        // add eight more bytes at the end of the block padding 
        // and store the bit count into them.
        padding += 8;
        byte[] tail = new byte[padding];
        tail[0] = (byte) 0x80;
        for (int i = 0; i < 8; i++)
            tail[pad + i] = (byte) ((byteCount * 8L) >>> (i * 8));
        // attach the padding with embedded data length to 
        // the MD4 process
        engineUpdate(tail, 0, tail.length);
        // encode the current digest as four 4-byte integers
        // into a new 16-byte array.
        byte[] result = new byte[16];
        for (int i = 0; i < 4; i++)
            for (int n = 0; n < 4; n++)
                result[i * 4 + n] = (byte) (digestState[i] >>> (n * 8));
        // reset the digest state for the next data set.
        engineReset();
        return result;
    }

    /**
     * Process a block consisting of 64 bytes in the MD4 data mechanism.
     *
     * @param input  the input byte array.
     * @param delta  the offset into the array from which to read the data block.
     */
    private void processBlock(byte[] input, int delta) {
        // decode the block as sixteen little endian words (to fill the 512 bits = 64 bytes
        // of block width). The index over the byte array.
        int count = delta;
        for (int i = 0; i < 16; i++) {
            words[i] = ((int) input[count++] & 0x00ff)
                    | (((int) input[count++] & 0x00ff) << 8)
                    | (((int) input[count++] & 0x00ff) << 16)
                    | (((int) input[count++] & 0x00ff) << 24);
        }
        // Round 1
        int A = digestState[0];
        int B = digestState[1];
        int C = digestState[2];
        int D = digestState[3];

        A += (((B & C) | ((~B) & D)) + words[0]);
        A = (A << 3) | (A >>> 29);
        D += (((A & B) | ((~A) & C)) + words[1]);
        D = (D << 7) | (D >>> 25);
        C += (((D & A) | ((~D) & B)) + words[2]);
        C = (C << 11) | (C >>> 21);
        B += (((C & D) | ((~C) & A)) + words[3]);
        B = (B << 19) | (B >>> 13);
        A += (((B & C) | ((~B) & D)) + words[4]);
        A = (A << 3) | (A >>> 29);
        D += (((A & B) | ((~A) & C)) + words[5]);
        D = (D << 7) | (D >>> 25);
        C += (((D & A) | ((~D) & B)) + words[6]);
        C = (C << 11) | (C >>> 21);
        B += (((C & D) | ((~C) & A)) + words[7]);
        B = (B << 19) | (B >>> 13);
        A += (((B & C) | ((~B) & D)) + words[8]);
        A = (A << 3) | (A >>> 29);
        D += (((A & B) | ((~A) & C)) + words[9]);
        D = (D << 7) | (D >>> 25);
        C += (((D & A) | ((~D) & B)) + words[10]);
        C = (C << 11) | (C >>> 21);
        B += (((C & D) | ((~C) & A)) + words[11]);
        B = (B << 19) | (B >>> 13);
        A += (((B & C) | ((~B) & D)) + words[12]);
        A = (A << 3) | (A >>> 29);
        D += (((A & B) | ((~A) & C)) + words[13]);
        D = (D << 7) | (D >>> 25);
        C += (((D & A) | ((~D) & B)) + words[14]);
        C = (C << 11) | (C >>> 21);
        B += (((C & D) | ((~C) & A)) + words[15]);
        B = (B << 19) | (B >>> 13);
        // Round 2
        A += (((B & (C | D)) | (C & D)) + words[0] + 0x5a827999);
        A = (A << 3) | (A >>> 29);
        D += (((A & (B | C)) | (B & C)) + words[4] + 0x5a827999);
        D = (D << 5) | (D >>> 27);
        C += (((D & (A | B)) | (A & B)) + words[8] + 0x5a827999);
        C = (C << 9) | (C >>> 23);
        B += (((C & (D | A)) | (D & A)) + words[12] + 0x5a827999);
        B = (B << 13) | (B >>> 19);
        A += (((B & (C | D)) | (C & D)) + words[1] + 0x5a827999);
        A = (A << 3) | (A >>> 29);
        D += (((A & (B | C)) | (B & C)) + words[5] + 0x5a827999);
        D = (D << 5) | (D >>> 27);
        C += (((D & (A | B)) | (A & B)) + words[9] + 0x5a827999);
        C = (C << 9) | (C >>> 23);
        B += (((C & (D | A)) | (D & A)) + words[13] + 0x5a827999);
        B = (B << 13) | (B >>> 19);
        A += (((B & (C | D)) | (C & D)) + words[2] + 0x5a827999);
        A = (A << 3) | (A >>> 29);
        D += (((A & (B | C)) | (B & C)) + words[6] + 0x5a827999);
        D = (D << 5) | (D >>> 27);
        C += (((D & (A | B)) | (A & B)) + words[10] + 0x5a827999);
        C = (C << 9) | (C >>> 23);
        B += (((C & (D | A)) | (D & A)) + words[14] + 0x5a827999);
        B = (B << 13) | (B >>> 19);
        A += (((B & (C | D)) | (C & D)) + words[3] + 0x5a827999);
        A = (A << 3) | (A >>> 29);
        D += (((A & (B | C)) | (B & C)) + words[7] + 0x5a827999);
        D = (D << 5) | (D >>> 27);
        C += (((D & (A | B)) | (A & B)) + words[11] + 0x5a827999);
        C = (C << 9) | (C >>> 23);
        B += (((C & (D | A)) | (D & A)) + words[15] + 0x5a827999);
        B = (B << 13) | (B >>> 19);
        // Round 3
        A += ((B ^ C ^ D) + words[0] + 0x6ed9eba1);
        A = (A << 3) | (A >>> 29);
        D += ((A ^ B ^ C) + words[8] + 0x6ed9eba1);
        D = (D << 9) | (D >>> 23);
        C += ((D ^ A ^ B) + words[4] + 0x6ed9eba1);
        C = (C << 11) | (C >>> 21);
        B += ((C ^ D ^ A) + words[12] + 0x6ed9eba1);
        B = (B << 15) | (B >>> 17);
        A += ((B ^ C ^ D) + words[2] + 0x6ed9eba1);
        A = (A << 3) | (A >>> 29);
        D += ((A ^ B ^ C) + words[10] + 0x6ed9eba1);
        D = (D << 9) | (D >>> 23);
        C += ((D ^ A ^ B) + words[6] + 0x6ed9eba1);
        C = (C << 11) | (C >>> 21);
        B += ((C ^ D ^ A) + words[14] + 0x6ed9eba1);
        B = (B << 15) | (B >>> 17);
        A += ((B ^ C ^ D) + words[1] + 0x6ed9eba1);
        A = (A << 3) | (A >>> 29);
        D += ((A ^ B ^ C) + words[9] + 0x6ed9eba1);
        D = (D << 9) | (D >>> 23);
        C += ((D ^ A ^ B) + words[5] + 0x6ed9eba1);
        C = (C << 11) | (C >>> 21);
        B += ((C ^ D ^ A) + words[13] + 0x6ed9eba1);
        B = (B << 15) | (B >>> 17);
        A += ((B ^ C ^ D) + words[3] + 0x6ed9eba1);
        A = (A << 3) | (A >>> 29);
        D += ((A ^ B ^ C) + words[11] + 0x6ed9eba1);
        D = (D << 9) | (D >>> 23);
        C += ((D ^ A ^ B) + words[7] + 0x6ed9eba1);
        C = (C << 11) | (C >>> 21);
        B += ((C ^ D ^ A) + words[15] + 0x6ed9eba1);
        B = (B << 15) | (B >>> 17);
        // add the current result A, B, C and D to the 
        // current state of the digest. 
        digestState[0] += A;
        digestState[1] += B;
        digestState[2] += C;
        digestState[3] += D;
    }
}
