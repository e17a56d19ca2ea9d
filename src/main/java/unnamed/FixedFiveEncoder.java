package unnamed;

public final class FixedFiveEncoder extends ZeroPadding2
{
	/** Reports a fixed size of five bytes without writing anything. */
	@Override
	public final int writePadding(GrowableByteBuffer writer)
	{
		return 5;
	}
}
