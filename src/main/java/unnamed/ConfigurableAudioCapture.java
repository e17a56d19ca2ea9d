/*
 * Opens microphone capture as PCM with the channel count (1 or 2), sample size (8 or 16 bits) and
 * rate from the inherited config, then starts an AudioReaderThread on it. initialize returns 0 on
 * success and the E_FAIL value 0x80004005 on any unsupported setting or failed check.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Class to capture PCM with a configurable channel count, sample size and sample rate. */
public final class ConfigurableAudioCapture extends AudioRecorder {
	public ConfigurableAudioCapture(RdpAudioFormat format, ChannelSender channel) {
        super(format, channel);
	}
	
	@Override
    public final int initialize() {
        final int channel, encoding;
        switch (config.channels) {
        case 1:
            channel = AudioFormat.CHANNEL_IN_MONO;
            break;
        case 2:
            channel = AudioFormat.CHANNEL_IN_STEREO;
            break;
        default:
            return (int)0x80004005; // E_FAIL; unsupported number of channels
        }
        switch (config.bitsPerSample) {
        case 8:
            encoding = AudioFormat.ENCODING_PCM_8BIT;
            break;
        case 16:
            encoding = AudioFormat.ENCODING_PCM_16BIT;
            break;
        default:
            return (int)0x80004005; // E_FAIL; unsupported sample format
        }
        // getMinBufferSize returns ERROR_BAD_VALUE when the device rejects this combination of
        // rate, channel mask and encoding.
        final int bufferSize = AudioRecord.getMinBufferSize(config.samplesPerSec, channel, encoding);
        if (AudioRecord.ERROR_BAD_VALUE == bufferSize) {
            // The PCM format is not supported at all.
            return (int)0x80004005; // E_FAIL
        }

        // The buffer is four times the reported minimum, so a minimum of 3840 bytes gives 15360.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, config.samplesPerSec,
                channel, encoding,
                bufferSize * 4);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            return (int)0x80004005;
        }
        // Each property the recorder reports is compared with what was requested, and any
        // difference in rate, channel mask or encoding fails initialization.
        if (recorder.getSampleRate() != config.samplesPerSec) {
            int sampleRate = recorder.getSampleRate();
            return (int)0x80004005;
        }
        if (recorder.getChannelConfiguration() != channel) {
            int config = recorder.getChannelConfiguration();
            return (int)0x80004005;
        }
        if (recorder.getAudioFormat() != encoding) {
            int format = recorder.getAudioFormat();
            return (int)0x80004005;
        }

        recorder.startRecording();

        // The recording state is checked after startRecording, and the reader thread is created
        // only if the recorder is actually recording.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
        {
            return (int)0x80004005;
        }

        // running is set before start, so the new thread already sees it as true.
        thread = new AudioReaderThread(this);
        running = true;
        thread.start();

        return 0; // success
    }

}
