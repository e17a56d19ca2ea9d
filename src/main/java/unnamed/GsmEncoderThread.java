/*
 * In a loop, this thread fills a 2560-sample buffer from the capture's AudioRecord, encodes it
 * with a GsmCodec into 520 bytes and sends them to the capture's listener. The running flag is
 * checked after each read, after the encode and after the send, so a stop ends the thread without
 * finishing the frame.
 */
package unnamed;

import android.media.AudioRecord;

import com.fenreto.rdplib.gsm.GsmCodec;

/**
 * 
 * Captures, encodes, and transmits audio captured from the microphone.
 *
 */
final class GsmEncoderThread extends Thread {

	private PcmAudioCapture capture;

	GsmEncoderThread(PcmAudioCapture capture) {
		super();
		this.capture = capture;
	}

	@Override
	public final void run() {

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// 2560 samples are encoded into 8 blocks of 65 bytes.
		int bufSizeInSamples = 2560;
		short[] pcmData = new short[bufSizeInSamples];
		byte[] gsmData = new byte[520];
		final int c = 8;

		GsmCodec codec = new GsmCodec();

		while (capture.running) {
			// Reads repeat until all 2560 samples are filled, so short reads of 1000, 1000 and
			// then 560 samples complete one frame.
			for (int offset = 0; offset < bufSizeInSamples;) {
				int numSamplesToRead = bufSizeInSamples - offset;
				int numSamplesRead = capture.recorder.read(pcmData, offset,
						numSamplesToRead);

				if (!capture.running) {
					return;
				}

				// Read errors end the capture.
				if (AudioRecord.ERROR_INVALID_OPERATION == numSamplesRead) {
					return;
				}
				if (AudioRecord.ERROR_BAD_VALUE == numSamplesRead) {
					return;
				}
				offset += numSamplesRead;
			}

			codec.encode(codec.nativeHandle, c, pcmData, 0, gsmData, 0);

			if (!capture.running) {
				return;
			}
			capture.listener.send(gsmData, 520);

			if (!capture.running) {
				return;
			}

		}

	}

}
