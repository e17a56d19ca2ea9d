/*
 * Decodes ADPCM bytes into 16-bit samples, reporting their count in outCount[0]; reset restarts
 * block parsing.
 */
package com.fenreto.rdplib.sound;

interface AdpcmDecoder {
	void decode(byte[] in, int inOffset, int inCount, short[] out, int outStart, int[] outCount);
	void reset();
}
