/*
 * Declares an audio sink that is opened, fed byte or short samples, then closed.
 */
package unnamed;

public interface AudioOutput
{
	void open();
	void write(byte[] data, int start, int length);
	void write(short[] data, int size);
	void close();
	int available();
}
