/*
 * User sound settings: quality level, mono or stereo output, and the factory that creates PCM
 * playback devices; the defaults are medium quality and stereo.
 */
package com.fenreto.rdplib.sound;

public class SoundParameters {
	/**
	 * This numbering differs from the QualityModePdu wire codes, where high is 2.
	 */
	public static final int SOUND_QUALITY_HIGH=0;
	public static final int SOUND_QUALITY_MEDIUM=1;
	public static final int SOUND_QUALITY_LOW=2;
	public static final int SOUND_QUALITY_DYNAMIC=3;
	
	public static final int MONO_SOUND=0;
	public static final int STEREO_SOUND=1;
	
	public int mSoundQuality = SOUND_QUALITY_MEDIUM;
	public PcmAudioDeviceFactory mPcmAudioDeviceFactory;
	public int mMonoStereoSound = STEREO_SOUND;
	
}
