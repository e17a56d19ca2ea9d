/*
 * Feeds block bytes one at a time through a switch on the inherited sampleIndex. Each header field
 * goes into one of two DecoderState objects, which persist between calls, so a header split across
 * onFrame calls continues where it stopped. Once the last header byte arrives, the four initial
 * samples are written. Each later byte yields two samples through decodeNibble. The counter is
 * compared with channelCount after every byte, and super.onEnd is called on a match.
 */
package unnamed;

// Decodes two-channel ADPCM blocks: a header with per-channel coefficients, deltas and
// initial samples, followed by bytes that each carry one 4-bit code per channel.
public final class PlanarDecoder
		extends AdpcmDecoder {
	private DecoderState firstPlane = new DecoderState();
	private DecoderState secondPlane = new DecoderState();

	public PlanarDecoder(int channelCount, byte[] coefficientTable) {
		super(channelCount, coefficientTable);
	}

	@Override
	public final void onFrame(byte[] input, int srcOffset, int byteCount,
			short[] output, int[] outputPosPtr) {
		// Output is written from index 0 on every call, whatever outputPosPtr held. The final
		// count goes back through outputPosPtr.
		int[] outPosPtr = {0};
		for (int offset = 0; offset < byteCount; offset++) {
			int x = input[offset + srcOffset] & 0xFF;
			switch (sampleIndex) {
			case 0:
				// The byte indexes the inherited coefficient tables, so it must be below their
				// length.
				firstPlane.coef1 = coef1[x];
				firstPlane.coef2 = coef2[x];
				break;
			case 1:
				secondPlane.coef1 = coef1[x];
				secondPlane.coef2 = coef2[x];
				break;
			case 2:
				firstPlane.delta = x;
				break;
			case 3:
				// Joins the high byte and sign-extends the 16-bit value. For example, bytes 0xFF,
				// 0xFF give 0xFFFF, which becomes -1.
				firstPlane.delta |= x << 8;
				if (0 != (firstPlane.delta & 0x8000))
					firstPlane.delta -= 0x10000;
				break;
			case 4:
				secondPlane.delta = x;
				break;
			case 5:
				secondPlane.delta |= x << 8;
				if (0 != (secondPlane.delta & 0x8000))
					secondPlane.delta -= 0x10000;
				break;
			case 6:
				firstPlane.sample1 = x;
				break;
			case 7:
				firstPlane.sample1 |= x << 8;
				if (0 != (firstPlane.sample1 & 0x8000))
					firstPlane.sample1 -= 0x10000;
				break;
			case 8:
				secondPlane.sample1 = x;
				break;
			case 9:
				secondPlane.sample1 |= x << 8;
				if (0 != (secondPlane.sample1 & 0x8000))
					secondPlane.sample1 -= 0x10000;
				break;
			case 10:
				firstPlane.sample2 = x;
				break;
			case 11:
				firstPlane.sample2 |= x << 8;
				if (0 != (firstPlane.sample2 & 0x8000))
					firstPlane.sample2 -= 0x10000;
			case 12:
				secondPlane.sample2 = x;
				break;
			case 13:
				secondPlane.sample2 |= x << 8;
				if (0 != (secondPlane.sample2 & 0x8000))
					secondPlane.sample2 -= 0x10000;

				// Written interleaved, first channel then second, with the sample2 pair before the
				// sample1 pair.
				output[outPosPtr[0]++ + 0x00] = (short) firstPlane.sample2;
				output[outPosPtr[0]++ + 0x00] = (short) secondPlane.sample2;
				output[outPosPtr[0]++ + 0x00] = (short) firstPlane.sample1;
				output[outPosPtr[0]++ + 0x00] = (short) secondPlane.sample1;
				break;
			default:
				// The high nibble drives the first channel and the low nibble the second.
				decodeNibble(firstPlane, (x >> 4) & 15, output, outPosPtr);
				decodeNibble(secondPlane, x & 15, output, outPosPtr);
				break;
			}

			// Advance to the next sample index.
			if (++sampleIndex == this.channelCount)
				super.onEnd();
		}
		outputPosPtr[0] = outPosPtr[0];
	}
}
