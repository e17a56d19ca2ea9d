/*
 * Pattern used when no brush pattern applies: each raster operation either copies the source into
 * the result or writes its bitwise complement over width * height elements, and the replicate
 * methods only print a message.
 */
package com.fenreto.rdplib;

public class NullPattern extends Pattern {

	@Override
	public void replicate(int[] array, int width, int height) {
		// Leaves the array untouched.
		System.out.println("NullPattern.replicate() was called.");
	}

	@Override
	public void replicateInverted(int[] array, int width, int height) {
		System.out.println("NullPattern.replicateInverted() was called.");
	}

	@Override
	public void xor(int[] arg, int[] result, int width, int height) {
		// Just copy
		copy(arg, result, width * height);
	}

	@Override
	public void and(int[] arg, int[] result, int width, int height) {
		// Just copy
		copy(arg, result, width * height);
	}

	@Override
	public void andInvertedPattern(int[] arg, int[] result, int width, int height) {
		// Just copy
		copy(arg, result, width * height);
	}

	@Override
	public void andInvert(int[] arg, int[] result, int width, int height) {
		// A zero width or height gives zero here and leaves result unchanged.
		int length = width * height;
		for (int i = 0; i < length; ++i) {
			// Writes the complement of each element; for example 0x00FF00FF becomes 0xFF00FF00.
			result[i] = ~arg[i];
		}
	}

	@Override
	public void invertOr(int[] arg, int[] result, int width, int height) {
		int length = width * height;
		for (int i = 0; i < length; ++i) {
			result[i] = ~arg[i];
		}
	}

	@Override
	public void or(int[] arg, int[] result, int width, int height) {
		// Just copy
		copy(arg, result, width * height);
	}

	@Override
	public void orInvertedPattern(int[] arg, int[] result, int width, int height) {
		// Just copy
		copy(arg, result, width * height);
	}

	@Override
	public void orInvert(int[] arg, int[] result, int width, int height) {
		int length = width * height;
		for (int i = 0; i < length; ++i) {
			result[i] = ~arg[i];
		}
	}

	@Override
	public void xorInvert(int[] arg, int[] result, int width, int height) {
		int length = width * height;
		for (int i = 0; i < length; ++i) {
			result[i] = ~arg[i];
		}
	}

	private void copy(int[] arg, int[] result, int length) {
		// Arrays use identity equals, so the copy is skipped only when arg and result are the same
		// array; length must not exceed either array.
		if (!arg.equals(result)) {
			System.arraycopy(arg, 0, result, 0, length);
		}
	}
}
