/*
 * Sends queued sound PDUs while channel.running is set: the head of outputQueue is sent once its
 * startTime has passed, otherwise the thread sleeps 20 ms. Send errors are printed and the loop
 * goes on, and an interrupt ends the thread.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.sound.SoundVirtualChannel;

import java.io.IOException;

public final class SoundPlaybackThread extends Thread
{
  private SoundVirtualChannel channel;

  public SoundPlaybackThread(final SoundVirtualChannel channel)
  {
    super();
    this.channel = channel;
  }

  @Override
	public final void run() {
		try {
			while (channel.running) {
				final EncodedPdu encodedPdu = channel.outputQueue.peek();
				if (encodedPdu == null || !(encodedPdu.startTime < System.nanoTime())) {
					Thread.sleep(20L);
				} else {
					channel.outputQueue.remove();
					// Adds the milliseconds elapsed since endTime to flags; 5,000,000 ns elapsed
					// adds 5.
					encodedPdu.flags = (int) (encodedPdu.flags + (System.nanoTime() - encodedPdu.endTime) / 1000000L);
					try {
						final SoundVirtualChannel soundVirtualChannel = channel;
						final GrowableByteBuffer growableByteBuffer = new GrowableByteBuffer(48 + 80);
						final int output = encodedPdu.encode(growableByteBuffer);
						soundVirtualChannel.send(growableByteBuffer, output, output, false);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (RdplibException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}
}
