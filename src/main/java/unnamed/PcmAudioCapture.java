/*
 * Opens microphone capture as mono 16-bit PCM at the rate from the inherited config and starts a
 * GsmEncoderThread on it. initialize returns 0 on success, or E_FAIL (0x80004005) when the rate is
 * unsupported, the recorder fails to initialize, it reports different settings, or it does not
 * start recording.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Class to capture mono 16-bit PCM. */
public final class PcmAudioCapture extends AudioRecorder {
	public PcmAudioCapture(RdpAudioFormat format, ChannelSender channel) {
        super(format, channel);
	}

	@Override
    public int initialize()
    {
        int bufferSize;

        // Only the sample rate comes from config; channel and encoding are fixed, so
        // config.channels and config.bitsPerSample are not consulted.
        if ((bufferSize = AudioRecord.getMinBufferSize(config.samplesPerSec,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)) == AudioRecord.ERROR_BAD_VALUE)
        {
            // Sample rate is not supported at all
            return (int)0x80004005; // E_FAIL
        }

        // The buffer is eight times the reported minimum, so a minimum of 640 bytes gives 5120.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, config.samplesPerSec,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize * 8);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
        {
            return (int)0x80004005;
        }
        if (recorder.getSampleRate() != config.samplesPerSec)
        {
            int sampleRate = recorder.getSampleRate();
            return (int)0x80004005;
        }
        if (recorder.getChannelConfiguration() != AudioFormat.CHANNEL_IN_MONO)
        {
            int config = recorder.getChannelConfiguration();
            return (int)0x80004005;
        }
        if (recorder.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT)
        {
            int format = recorder.getAudioFormat();
            return (int)0x80004005;
        }

        recorder.startRecording();

        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
        {
            return (int)0x80004005;
        }

        // running is set before start, so the encoder thread already sees it as true.
        thread = new GsmEncoderThread(this);
        running = true;
        thread.start();

        return 0; // success
    }

}
