package org.conscrypt.util;

/**
 * 
 * Array bounds checks.
 *
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException if length, offset, and count do not
	 * describe a valid range of elements in something of length
	 * {@code arrayLength}.
	 */
	public static final void checkOffsetAndCount(int arrayLength, int offset,
			int count) {

		// OR-ing offset and count is negative when either is; subtracting from arrayLength avoids
		// the int overflow that offset + count could reach.
		if ((offset | count) < 0 || offset > arrayLength
				|| arrayLength - offset < count) {
			throw new ArrayIndexOutOfBoundsException("length=" + arrayLength
					+ "; regionStart=" + offset + "; regionLength=" + count);
		}
	}

}
