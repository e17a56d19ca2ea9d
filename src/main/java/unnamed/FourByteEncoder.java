package unnamed;

public final class FourByteEncoder extends ZeroPadding2 {

	@Override
	public final int writePadding(GrowableByteBuffer buf) {
		return 4;
	}
}
