/*
 * Plays PCM audio pushed by the library through an AudioTrack in streaming mode on the music
 * stream. The constructor keeps the format and buffer size so start can build a fresh track after
 * stop has released the old one. Both write overloads pass byte or short samples straight to the
 * current track.
 */
package com.fenreto.android.rdpclient;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenreto.rdplib.sound.AudioDevice;

public class AndroidPcmAudioDevice implements AudioDevice {

    private AudioTrack mAudioTrack;

    private final int mEncoding;
    private final int mChannelConfiguration;
    private final int mSampleRateInHz;
    private final int mBufferSizeInBytes;

    AndroidPcmAudioDevice(int encoding, int channelConfiguration, int sampleRateInHz) {

        // Use ten times the minimum buffer size.
        final int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfiguration, encoding) * 10;
        mEncoding = encoding;
        mChannelConfiguration = channelConfiguration;
        mSampleRateInHz = sampleRateInHz;
        mBufferSizeInBytes = bufferSizeInBytes;

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
                                     sampleRateInHz, 
                                     channelConfiguration, 
                                     encoding,
                                     bufferSizeInBytes,
                                     AudioTrack.MODE_STREAM);
    }

    @Override
    public void start() {
        // stop() releases the track, so create a new one when starting again.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                         mSampleRateInHz,
                                         mChannelConfiguration,
                                         mEncoding,
                                         mBufferSizeInBytes,
                                         AudioTrack.MODE_STREAM);
        }
        mAudioTrack.play();
    }

    @Override
    public void write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // In streaming mode this blocks until the data is queued, and the count it returns is
        // discarded.
        mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }

    @Override
    public void write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        mAudioTrack.write(audioData, offsetInShorts, sizeInShorts);
    }

    @Override
    public void stop() {
        // Playback stops, queued data is dropped and the native track is freed; after this the
        // object plays again only through start.
        mAudioTrack.stop();
        mAudioTrack.flush();
        mAudioTrack.release();
    }

}
