/*
 * While the capture's running flag stays set, this thread reads 640-byte chunks from the capture's
 * AudioRecord and passes each non-empty chunk to the capture's listener. An invalid-operation or
 * bad-value result ends the thread.
 */
package unnamed;

import android.media.AudioRecord;

/**
 * 
 * Reads audio samples from the microphone.
 *
 */
final class AudioReaderThread extends Thread {

	private ConfigurableAudioCapture capture;

	AudioReaderThread(ConfigurableAudioCapture capture) {
		super();
		this.capture = capture;
	}

	@Override
	public final void run() {

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		int bufSizeInBytes = 640;
		byte[] buffer = new byte[bufSizeInBytes];

		while (capture.running) {
			int numBytesRead = capture.recorder.read(buffer, 0, bufSizeInBytes);

			if (AudioRecord.ERROR_INVALID_OPERATION == numBytesRead) {
				break;
			}

			if (AudioRecord.ERROR_BAD_VALUE == numBytesRead) {
				break;
			}

			// A zero-byte read is skipped, and send receives only numBytesRead bytes of the reused
			// buffer.
			if (numBytesRead > 0) {
				capture.listener.send(buffer, numBytesRead);
			}
		}
	}

}
