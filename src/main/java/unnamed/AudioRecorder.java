package unnamed;

import android.media.AudioRecord;

/**
 * 
 * Reads audio samples from the microphone, and transmits (encoded) data via a
 * ChannelSender instance.
 *
 */
public abstract class AudioRecorder extends ChannelHandler {

	protected final RdpAudioFormat config;
	protected final ChannelHandler.ChannelSender listener;
	protected AudioRecord recorder;
	protected Thread thread;
	/**
	 * Written by start and read by the capture threads, so it is volatile.
	 */
	protected volatile Boolean running;

	public AudioRecorder(RdpAudioFormat config,
			ChannelHandler.ChannelSender listener) {
		super();
		this.config = config;
		this.listener = listener;
	}

	@Override
	public final void start() {

		// Clearing running first lets the capture thread leave its loop, so the join below can
		// return.
		running = false;

		// Join reader thread.
		if (thread != null) {
			boolean interrupted = false;
			while (thread.isAlive()) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}

		// If the AudioRecord is recording, stop it, then release it.
		if (recorder != null) {

			int recordingState = recorder.getRecordingState();
			// stop is called only while recording. release always runs and the field is nulled, so
			// a repeated call does nothing.
			if (AudioRecord.RECORDSTATE_RECORDING == recordingState) {
				recorder.stop();
			}

			recorder.release();
			recorder = null;

		}

	}

}
