/*
 * Adapts an AudioTrack to AudioOutput: open starts playback, both writes pass data straight to the
 * track, and close stops and flushes it. The public constructor leaves track null.
 */
package unnamed;

import android.media.AudioTrack;

/**
 * 
 * Writes audio data to an AudioTrack instance.
 *
 */
public final class AudioTrackSink implements AudioOutput {

	private AudioTrack track;
	private int sampleRate;

	public AudioTrackSink() {

	}

	AudioTrackSink(AudioTrack track, int sampleRate) {
		super();
		this.track = track;
		this.sampleRate = sampleRate;
	}

	@Override
	public final void open() {
		track.play();
	}

	@Override
	public final void write(byte[] data, int offset, int length) {
		track.write(data, offset, length);
	}

	@Override
	public final void write(short[] chunk, int length) {
		track.write(chunk, 0, length);
	}

	@Override
	public final void close() {
		track.stop();
		track.flush();
	}

	/**
	 * Returns the sample rate given at construction instead of querying the track.
	 */
	@Override
	public final int available() {
		return sampleRate;
	}

}
