/*
 * Declares the start/initialize pair for channel handlers and nests two helpers. ChannelFactory
 * narrows a server's audio format list and builds the AudioRecorder that matches a chosen format.
 * ChannelSender pushes captured chunks through an AudioInputDynVc.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ChannelHandler {
	public abstract void start();

	public abstract int initialize();
	
	public static final class ChannelFactory {
		/**
		 * Keeps only formats whose formatTag is 49 and whose samplesPerSec is at most 22050, in
		 * input order; a 44100 Hz tag-49 format is dropped, and input with no match yields an
		 * empty array.
		 */
		public static RdpAudioFormat[] filterSupported(RdpAudioFormat[] serverFormats) {
			final ArrayList<RdpAudioFormat> supportedFormats = new ArrayList<RdpAudioFormat>();
			for (RdpAudioFormat format : serverFormats) {
				switch (format.formatTag) {
				case 49:
					if (format.samplesPerSec <= 22050)
						supportedFormats.add(format);
					break;
				}
			}

			return supportedFormats.toArray(new RdpAudioFormat[0]);
		}

		/**
		 * Tag 1 maps to ConfigurableAudioCapture and tag 49 to PcmAudioCapture; any other tag
		 * throws RuntimeException.
		 */
		public static AudioRecorder create(final RdpAudioFormat format, final ChannelSender sender) {
			AudioRecorder ret;
			switch (format.formatTag) {
			case 1:
				ret = new ConfigurableAudioCapture(format, sender);
				break;
			case 49:
				ret = new PcmAudioCapture(format, sender);
				break;
			default:
				throw new RuntimeException();
			}

			return ret;
		}
	}

	public static final class ChannelSender {
		/**
		 * Leaves channel null, so send needs an instance made with the package constructor.
		 */
		public ChannelSender() {
		}

		ChannelSender(AudioInputDynVc channel) {
			this.channel = channel;
		}
		
		private AudioInputDynVc channel;

		/**
		 * Each chunk is preceded by EMPTY_FORMAT. IO and library errors are printed and the chunk
		 * is dropped; on an interrupt the chunk is dropped and the interrupt status is restored.
		 */
		public final void send(final byte[] buffer, final int size) {
			try {
				this.channel.sendPdu(AudioInputDynVc.EMPTY_FORMAT);
				this.channel.sendPdu(new RawBlob(buffer, size));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RdplibException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
