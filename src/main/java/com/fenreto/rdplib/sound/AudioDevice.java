/*
 * Audio playback sink: start, then write byte or 16-bit sample data, then stop.
 */
package com.fenreto.rdplib.sound;

public interface AudioDevice {
	void start();
	void write(byte[] data, int offset, int length);
	void write(short[] data, int offset, int length);
	void stop();
}
