/*
 * Turns 4-bit codes into 16-bit PCM samples with an adaptive predictor. The constructor parses a
 * little-endian header into paired prediction coefficients, and subclasses feed each code with a
 * per-channel DecoderState to decodeNibble, which writes one sample and updates that state; onEnd
 * rewinds sampleIndex to zero.
 */
package unnamed;

abstract class AdpcmDecoder implements FrameCallback {
    private static int[] adaptationTable = new int[]{
            230, 230, 230, 230, 307, 409, 512, 614,
            768, 614, 512, 409, 307, 230, 230, 230
    };

    final int[] coef1;

    final int[] coef2;

    protected final int channelCount;

    private int headerSample;

    protected int sampleIndex;

    public AdpcmDecoder(int channelCount, byte[] rawData) {
        this.channelCount = channelCount;
        this.headerSample = ((rawData[0] & 0xff)) | ((rawData[1] & 0xff) << 8);

        int numberOfCoefficients =
                (rawData[2] & 0xff) | ((rawData[3] & 0xff) << 8);
        this.coef1 = new int[numberOfCoefficients];
        this.coef2 = new int[numberOfCoefficients];
        // Pair i starts at byte 4 + 4*i, coef1 then coef2, each a 16-bit little-endian value; raw
        // values with bit 15 set are shifted into the negative range, so 0xFF00 becomes -256.
        for (int i = 0; i < numberOfCoefficients; i++) {
            this.coef1[i] =
                    (rawData[i * 4 + 4] & 0xff) | ((rawData[i * 4 + 5] & 0xff) << 8);
            if (0 != (this.coef1[i] & 0x8000))
                this.coef1[i] -= 0x10000;

            this.coef2[i] =
                    (rawData[i * 4 + 6] & 0xff) | ((rawData[i * 4 + 7] & 0xff) << 8);
            if (0 != (this.coef2[i] & 0x8000))
                this.coef2[i] -= 0x10000;
        }
    }

    @Override
    public void onEnd() {
        this.sampleIndex = 0;
    }

    protected static void decodeNibble(DecoderState state, int n,
                                       short[] outputBuffer, int[] outputBufferIndex) {
        int nibble;
        // Codes 8 to 15 are negative, so 9 becomes -7 and 15 becomes -1.
        if (0 != (n & 8))
            nibble = n - 16;
        else
            nibble = n;

        long lPredictor = ((state.sample1 * state.coef1 + state.sample2 * state.coef2) >> 8) + state.delta * nibble;
        if (lPredictor > 32767)
            lPredictor = 32767;
        else if (lPredictor < -32768)
            lPredictor = -32768;

        state.sample2 = state.sample1;
        state.sample1 = (int) lPredictor;

        outputBuffer[outputBufferIndex[0]++ + 0] = (short) state.sample1;

        // The table is indexed by the raw code, so codes of equal magnitude scale delta alike;
        // delta 100 with code 4 becomes 307*100>>8 = 119, and any result below 16 is raised to 16.
        state.delta = (adaptationTable[n] * state.delta) >> 8;
        state.delta = Math.max(16, state.delta);
    }

    static final class DecoderState {
        public int coef1;

        public int coef2;

        public int delta;

        public int sample1;

        public int sample2;
    }
}
