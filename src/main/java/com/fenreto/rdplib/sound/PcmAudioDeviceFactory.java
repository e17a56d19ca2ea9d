/*
 * Builds a PCM AudioDevice for a given channel count, sample width and rate.
 */
package com.fenreto.rdplib.sound;

public interface PcmAudioDeviceFactory
{
	AudioDevice create(int channels, int bitsPerSample, int samplesPerSec);
}
