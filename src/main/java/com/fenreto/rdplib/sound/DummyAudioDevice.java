/*
 * Silent AudioDevice: start, stop and byte writes do nothing, so the audio is discarded.
 */
package com.fenreto.rdplib.sound;

class DummyAudioDevice implements AudioDevice {

	public void start() {
	}

	public void write(byte[] data, int offset, int length) {
	}

	public void write(short[] data, int offset, int length) {
		throw new RuntimeException();
	}

	public void stop() {
	}
	
	

}
