package com.fenreto.android.rdpclient;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenreto.rdplib.sound.AudioDevice;

/**
 * Plays PCM audio through an AudioTrack in streaming mode on the music stream.
 */
public class AndroidPcmAudioDevice implements AudioDevice {

    private AudioTrack mAudioTrack;

    AndroidPcmAudioDevice(int encoding, int channelConfiguration, int sampleRateInHz) {

        // Use ten times the minimum buffer size.
        final int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfiguration, encoding) * 10;

        // getMinBufferSize returns a negative error value for unsupported parameters. Ten times
        // that is still negative, and the AudioTrack constructor rejects it.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
                                     sampleRateInHz, 
                                     channelConfiguration, 
                                     encoding,
                                     bufferSizeInBytes,
                                     AudioTrack.MODE_STREAM);
    }

    @Override
    public void start() {
        mAudioTrack.play();
    }

    @Override
    public void write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }

    @Override
    public void write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        mAudioTrack.write(audioData, offsetInShorts, sizeInShorts);
    }

    @Override
    public void stop() {
        // flush after stop discards data that was written but not yet played, so the next start
        // does not play it.
        mAudioTrack.stop();
        mAudioTrack.flush();
    }

}
