/*
 * Maps a wave format's bits per sample and channel count onto an AndroidPcmAudioDevice, passing
 * the sample rate through unchanged. It returns null for bit depths other than 8 or 16 and channel
 * counts other than 1 or 2, so callers must handle a missing device.
 */
package com.fenreto.android.rdpclient;

import android.media.AudioFormat;

import com.fenreto.rdplib.sound.AudioDevice;
import com.fenreto.rdplib.sound.PcmAudioDeviceFactory;

public class AndroidPcmAudioDeviceFactory implements PcmAudioDeviceFactory {

    @Override
    public AudioDevice create(int wBitsPerSample, int nChannels, int nSamplesPerSec) {
        AndroidPcmAudioDevice audioDevice = null;

        int encoding;
        switch (wBitsPerSample) {
            case 8:
                encoding = AudioFormat.ENCODING_PCM_8BIT;
                break;
            case 16:
                encoding = AudioFormat.ENCODING_PCM_16BIT;
                break;
            default:
                // audioDevice is still null here, so an unsupported depth yields null.
                return audioDevice;
        }

        int channelConfiguration;
        switch (nChannels) {
            case 1:
                channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                break;
            case 2:
                channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                break;
            default:
                return audioDevice;
        }
        audioDevice = new AndroidPcmAudioDevice(encoding, channelConfiguration, nSamplesPerSec);
        return audioDevice;
    }

}
