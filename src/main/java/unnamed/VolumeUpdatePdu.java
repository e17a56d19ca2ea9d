/*
 * Encodes volume and pitch as big-endian shorts, then two zero shorts, a mute byte and the
 * constant byte 3, ten bytes in all.
 */
package unnamed;

/**
 * 音量更新报文.
 *
 */
public final class VolumeUpdatePdu
{
  // 音量
  public int volume;
  // 音高
  public int pitch;
  // 左右音量
  public int leftVolume;
  public int rightVolume;
  // 是否静音
  public boolean muted;

  public final int encode(final GrowableByteBuffer growableByteBuffer) {
		growableByteBuffer.putShortBigEndian(0 + 2, volume);
		growableByteBuffer.putShortBigEndian(2 + 2, pitch);
		growableByteBuffer.putShortBigEndian(4 + 2, 0);
		growableByteBuffer.putShortBigEndian(6 + 2, 0);
		// muted becomes 1 and unmuted 0 in the byte ending at 9; leftVolume and rightVolume are
		// not written.
		final int i = muted ? 1 : 0;
		growableByteBuffer.ensureCapacity(8 + 1);
		growableByteBuffer.buffer.put(growableByteBuffer.buffer.capacity() - (8 + 1), (byte) i);
		growableByteBuffer.ensureCapacity(9 + 1);
		growableByteBuffer.buffer.put(growableByteBuffer.buffer.capacity() - (9 + 1), (byte) 3);
		return 10;
	}
}
