/*
 * Holds a version defaulting to 3, flags defaulting to 0, and an audio format.
 */
package unnamed;

public final class ProtocolInfo
{
	public int version = 3;
	public int flags = 0;
	public AndroidAudioDevice format;
}
