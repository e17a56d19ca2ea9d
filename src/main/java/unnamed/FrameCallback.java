/*
 * Callback for frame bytes with width, height and audio data, and for the end.
 */
package unnamed;

public interface FrameCallback
{
	public void onFrame(byte[] frame, int width, int height, short[] audio, int[] sampleRate);
	public void onEnd();
}
