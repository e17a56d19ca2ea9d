/*
 * Padding writer whose writePadding calls putIntLittleEndian(5, 0) and returns 5.
 */
package unnamed;

public final class FiveValueEncoder extends ZeroPadding2 {

	@Override
	public final int writePadding(GrowableByteBuffer outputBuffer) {
		outputBuffer.putIntLittleEndian(5, 0);
		return 5;
	}
}
