package com.fenreto.rdplib;

public abstract class Pattern {

	public abstract void replicate(int[] array, int width, int height);

	public abstract void replicateInverted(int[] array, int width, int height);

	// D := P ^ D
	public abstract void xor(int[] arg, int[] result, int width, int height);

	// D := P & D
	public abstract void and(int[] arg, int[] result, int width, int height);

	// D := !P & D
	public abstract void andInvertedPattern(int[] arg, int[] result, int width, int height);

	// D := P & !D
	public abstract void andInvert(int[] arg, int[] result, int width, int height);

	public abstract void invertOr(int[] arg, int[] result, int width, int height);

	// D := P | D
	public abstract void or(int[] arg, int[] result, int width, int height);

	// D := !P | D
	public abstract void orInvertedPattern(int[] arg, int[] result, int width, int height);

	public abstract void orInvert(int[] arg, int[] result, int width, int height);

	// D := !(P ^ D)
	public abstract void xorInvert(int[] arg, int[] result, int width, int height);

}
