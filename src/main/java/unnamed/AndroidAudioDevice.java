/*
 * Finds out at construction which combinations of sample rate, channel layout and PCM encoding
 * this device's AudioTrack accepts, and keeps them in supportedFormats. isOpen checks a requested
 * format against that set, and createChannel opens a streaming AudioTrack for a format and wraps
 * it in an AudioTrackSink. send picks an ADPCM decoder, a native one on non-TV devices and a Java
 * one otherwise. getChannelIds reports the ids 1 and 2, plus 49 when App.isNotTvDevice() is true.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenreto.android.rdpclient.App;
import com.fenreto.rdplib.sound.NativeAdpcmDecoder;

import java.util.HashSet;

public final class AndroidAudioDevice implements VirtualChannelStore {

	private static final HashSet sampleRates = new HashSet();
	static {
		sampleRates.add(8000);
		sampleRates.add(11025);
		sampleRates.add(22050);
		sampleRates.add(44100);
		// The system stream's native output rate joins the four fixed rates; if it equals one of
		// them, the set keeps only one copy.
		sampleRates.add(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM));
	}
	private static final HashSet bitsPerSample = new HashSet();
	static {
		bitsPerSample.add(AudioFormat.ENCODING_PCM_8BIT);
		bitsPerSample.add(AudioFormat.ENCODING_PCM_16BIT);
	}
	private static final HashSet channelModes = new HashSet();
	static {
		channelModes.add(AudioFormat.CHANNEL_OUT_MONO);
		channelModes.add(AudioFormat.CHANNEL_OUT_STEREO);
	}
	private HashSet supportedFormats = new HashSet();
	
	public AndroidAudioDevice() {
		// Tries every rate, channel mode and encoding: at most 5 × 2 × 2 = 20 probes.
		// getMinBufferSize returns a non-positive error code for a combination it rejects, so no
		// track is built for it. Each probe track is released as soon as its state has been read.
		for (final Object samplerateObj : sampleRates) {
            final int sampleRate = (Integer) samplerateObj;
            for (final Object channelModeObj : channelModes) {
                final int channelConfig = (Integer) channelModeObj;
                for (final Object encodingObj : bitsPerSample) {
                    final int encoding = (Integer) encodingObj;
                    final int minFrameSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
                    if (minFrameSize > 0) {
                    	final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, minFrameSize, AudioTrack.MODE_STREAM);
                        if (AudioTrack.STATE_INITIALIZED == track.getState()) {
                            // AppVersion holds (sampleRate, channelConfig, encoding) in its major,
                            // minor and patch fields, and isOpen reads them back in that order.
                            supportedFormats.add(new AppVersion(sampleRate, channelConfig, encoding));
                        }
                        track.release();
                    }
                }
            }
        }
	}
	
	@Override
	public final AudioTrackSink createChannel(int bps, int channels, final int sampleRate, int channelId) {
		final int channelFormat, encoding;
		
		// bps 16 or 8 and channels 1 or 2 map to AudioFormat constants; any other value returns
		// null instead of throwing.
		switch(bps) {
		case 16: encoding = AudioFormat.ENCODING_PCM_16BIT;break;
		case 8: encoding = AudioFormat.ENCODING_PCM_8BIT;break;
		default: return null;
		}
		
        switch (channels) {
        case 1 : channelFormat = AudioFormat.CHANNEL_OUT_MONO; break;
        case 2 : channelFormat = AudioFormat.CHANNEL_OUT_STEREO; break;
        default : return null;
        }
        
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelFormat, encoding);
        // The buffer gets eight times the minimum size, so a minimum of 3528 bytes becomes 28224.
        minBufferSize *= 8;
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
                sampleRate, channelFormat, encoding, minBufferSize, AudioTrack.MODE_STREAM);
        
        // A track that failed to initialise is released so its native resources are freed, and the
        // caller gets null.
        if (AudioTrack.STATE_INITIALIZED != audioTrack.getState()) {
            audioTrack.release();
            return null;
        }

        return new AudioTrackSink(audioTrack, channelId);
	}

	@Override
	public final FrameCallback send(int channelId, int failCount, byte[] errorCode) {
		// On non-TV devices the native decoder takes any channel count; otherwise only 1
		// (ImaAdpcmDecoder) or 2 (PlanarDecoder) is accepted and any other count throws.
		if (App.isNotTvDevice()) {
			return new NativeAdpcmDecoder(channelId, failCount, errorCode);
		}
		
		switch (channelId) {
		case(1): return new ImaAdpcmDecoder(failCount, errorCode);
		case(2): return new PlanarDecoder(failCount, errorCode);
		default: throw new RuntimeException("AdpcmAudioDevice supports only 1 or 2 channels.");
		}
	}

	@Override
	public final boolean isOpen(final int sampleRate, final int channelId, final int bytesPerSample) {
		final int channelFormat, encoding;
		
		// bytesPerSample is compared with 16 and 8, the same mapping createChannel uses for bps,
		// and channelId is compared with the channel counts 1 and 2.
		switch(bytesPerSample) {
		case 16: encoding = AudioFormat.ENCODING_PCM_16BIT;break;
		case 8: encoding = AudioFormat.ENCODING_PCM_8BIT;break;
		default: return false;
		}
		
        switch (channelId) {
        case 1 : channelFormat = AudioFormat.CHANNEL_OUT_MONO; break;
        case 2 : channelFormat = AudioFormat.CHANNEL_OUT_STEREO; break;
        default : return false;
        }
		// A linear scan that returns true only when all three values match one probed format.
		for (final Object u : supportedFormats) {
			final AppVersion obv = (AppVersion)u;
			if (sampleRate == obv.major && channelFormat == obv.minor && encoding == obv.patch) return true;
		}
		
		return false;
	}

	@Override
	public final HashSet getChannelIds() {
		// Returns the shared static set itself, so a change a caller makes to it is seen through
		// every instance.
		return formats;
	}

	private static final HashSet formats = new HashSet();
	static {
		formats.add(1);
		formats.add(2);
		// Decided once, when the class loads.
		if (App.isNotTvDevice())
			formats.add(49);
	}

}
