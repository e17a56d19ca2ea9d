/*
 * Declares an abstract set of operations over int arrays, each addressing data by an offset and
 * most by a sample count. mixBlocks also takes separate destination and source strides plus a
 * scale factor, and the three filter methods take a coefficient array. Subclasses supply all the
 * arithmetic.
 */
package unnamed;

public abstract class SampleProcessor{
	public abstract void filterLow(int[] data, int[] filterCoefficients, int offset, int numSamples);
	public abstract void filterMid(int[] data, int[] filterCoefficients, int offset, int numSamples);
	public abstract void filterHigh(int[] data, int[] filterCoefficients, int offset, int numSamples);
	public abstract void scale(int[] data, int offset, int scaleFactor);
	public abstract void mixBlocks(int[] destination, int dstOffset, int dstStep, int[] source, int srcOffset, int srcStep, int numSamples,
			int scaleFactor);
	public abstract void addBlock(int[] destination, int[] source, int offset, int numSamples);
	public abstract void clip(int[] data, int offset, int numSamples);
	public abstract void subtractBlock(int[] destination, int[] source, int offset, int numSamples);
	public abstract void multiplyBlock(int[] destination, int[] source, int offset, int numSamples);
	public abstract void divideBlock(int[] destination, int[] source, int offset, int numSamples);
	public abstract void copyBlock(int[] destination, int[] source, int offset, int numSamples);
}
