/*
 * Handles the server audio formats and version message of the sound channel. parseData fills the
 * format list, flags and version from the wire. onStart then picks formats the local handler can
 * play and opens an output for each playable one. It publishes those outputs as the channel's
 * decoders, answers with the accepted formats, sends a second packet for version 6 or later, and
 * sets the channel idle. encode writes the same fields back to front, with positions counted from
 * the end of the writer's buffer.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.sound.SoundVirtualChannel;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * A {@link AudioPduHandler PDU} containing server audio formats and
 * version information.
 */
public final class AudioFormatsPdu extends AudioPduHandler {
	/** Supported audio formats */
	private RdpAudioFormat[] formats;
	/** Protocol version reported by the server */
	private int version;
	/** Flags */
	private int flags;
	/** Version extension written after the formats */
	private VersionPdu3 versionPdu = new VersionPdu3();

	@Override
	public final void onStart(SoundVirtualChannel channel) throws IOException, RdplibException, InterruptedException {
		System.out.println("SoundVirtualChannel: received Server Audio Formats and Version PDU ");
		// Handler flags 0 give mono and 1 gives stereo; any other value keeps the mono default.
		int maxChannelCount = 1;

		switch (channel.handler.flags) {
		case 0:
			maxChannelCount = 1;
			break;
		case 1:
			maxChannelCount = 2;
			break;
		}

		/*
		 * Select a suitable audio format.
		 */

		ArrayList<RdpAudioFormat> selectionList = new ArrayList<RdpAudioFormat>();

		// A server at version 6 or later with a version 3 handler lets selectFormats choose from
		// all formats. Otherwise one format tag and sample rate limit are picked from the handler
		// version; for example, version 2 with stereo asks for tag 2, two channels and at most
		// 11025 Hz.
		if (version >= 6 && channel.handler.version == 3) {
			selectionList = SoundVirtualChannel.selectFormats(formats, maxChannelCount, channel.handler.format);
		} else {
			int maxSampleRate = 22050;

			switch (channel.handler.version) {
			case 0: /* format tag 1, 22050 Hz */
				maxSampleRate = 22050;
				selectionList = SoundVirtualChannel.selectBestFormat(formats, 1, maxChannelCount, maxSampleRate, channel.handler.format);
				break;
			case 1:
			case 3: /* format tag 2, 22050 Hz */
				maxSampleRate = 22050;
				selectionList = SoundVirtualChannel.selectBestFormat(formats, 2, maxChannelCount, maxSampleRate, channel.handler.format);
				break;
			case 2:
				if (maxChannelCount > 1) {
					/* format tag 2, stereo, 11025 Hz */
					maxSampleRate = 11025;
					selectionList = SoundVirtualChannel.selectBestFormat(formats, 2, 2, maxSampleRate, channel.handler.format);
				} else if (channel.handler.format != null && channel.handler.format.getChannelIds().contains(49)) {
					/* format tag 49, mono, 22050 Hz */
					maxSampleRate = 22050;
					selectionList = SoundVirtualChannel.selectBestFormat(formats, 49, 1, maxSampleRate, channel.handler.format);
				} else {
					maxSampleRate = 11025;
					/* format tag 2, mono, 11025 Hz */
					selectionList = SoundVirtualChannel.selectBestFormat(formats, 2, 1, maxSampleRate, channel.handler.format);
				}
				break;
			}
			// An empty choice falls back to tag 1 at the last sample rate limit, which is 22050 Hz
			// unless case 2 lowered it. This also covers any handler version outside 0 to 3.
			if (selectionList.size() == 0) {
				/* fallback, format tag 1 */
				selectionList = SoundVirtualChannel.selectBestFormat(formats, 1, maxChannelCount, maxSampleRate, channel.handler.format);
			}
		}

		ArrayList<AudioOutput> outputList = new ArrayList<AudioOutput>();

		/*
		 * Now create outputs for the selected formats; formats for which
		 * no output can be created are dropped.
		 */

		ArrayList<RdpAudioFormat> clientFormatList = new ArrayList<RdpAudioFormat>();

		for (RdpAudioFormat format : selectionList) {
			RdpAudioFormat f = format;
			AudioOutput output = null;

			// Tag 1 plays straight through the handler, tag 2 is decoded by a frame callback into
			// a 16 bit sink, and tag 49 goes through a GsmAudioSink. Other tags, or a sink that
			// could not be created, leave output null, so the format is dropped.
			switch (f.formatTag) {
			case 1:
				/* play directly */
				if (channel.handler.format != null)
					output = channel.handler.format.createChannel(f.bitsPerSample, f.channels, f.samplesPerSec, f.avgBytesPerSec);
				break;
			case 2:
				AudioTrackSink sink = null;
				/* decode through a frame callback into a 16 bit sink */
				if (channel.handler.format != null)
					sink = channel.handler.format.createChannel(16, f.channels, f.samplesPerSec, 0);
				if (sink != null) {
					FrameCallback adpcm = channel.handler.format.send(f.channels, f.blockAlign, f.extraData);
					output = new AudioSinkWithFormat(adpcm, sink, f.avgBytesPerSec);
				}
				break;
			case 49:
				AudioTrackSink gsminput = null;
				if (channel.handler.format != null)
					gsminput = channel.handler.format.createChannel(16, f.channels, f.samplesPerSec, 0);
				if (gsminput != null) {
					output = new GsmAudioSink(gsminput, f.avgBytesPerSec);
				}
				break;
			default:
				break;
			}
			if (output != null) {
				channel.decoders = outputList.toArray(new AudioOutput[0]);
				output.open();
				outputList.add(output);
				// Formats and outputs are added together, so index i of the reply matches decoder
				// i.
				clientFormatList.add(f);
			}
		}
		channel.decoders = outputList.toArray(new AudioOutput[0]);
		RdpAudioFormat[] clientFormats = clientFormatList.toArray(new RdpAudioFormat[0]);
		if (0 == clientFormats.length)
			System.err.println("SoundVirtualChannel: No suitable audio formats selected, server reports " + formats.length + " format(s)");

		ChannelDefPdu channelPdu = new ChannelDefPdu();

		channelPdu.sessionId = 1;
		channelPdu.status = 0;
		channelPdu.code = 6;
		channelPdu.entries = clientFormats;
		channel.sendPdu(channelPdu);

		// code was just set to 6, so this depends on the server version alone. Handler versions 0
		// to 3 map to 2, 1, 1 and 0, any other keeps 1, and the result is sent in the sessionId
		// field.
		if (version >= 6 && channelPdu.code >= 6) {
			int volumeLevel = 1;

			switch (channel.handler.version) {
			case 0: volumeLevel = 2;  break;
			case 1: volumeLevel = 1; break;
			case 2: volumeLevel = 1; break;
			case 3: volumeLevel = 0; break;
			}
			CapsPacket capsPacket = new CapsPacket();

			capsPacket.sessionId = volumeLevel;
			channel.sendPdu(capsPacket);
		}

		channel.state = SoundVirtualChannel.State.IDLE;
	}

	@Override
	public final int encode(GrowableByteBuffer writer) {
		int length = 0;
		// Formats are written last to first because each write lands closer to the front of the
		// buffer, so reading forward yields them in order.
		for (int i = formats.length - 1; i >= 0; i--) {
			length = formats[i].encode(writer, length);
		}
		// Leaves one byte that ends up after the version, matching the byte parseData skips there.
		length += 1;
		length += 2;
		writer.putShortLittleEndian(length, version);
		length += 1;
		writer.ensureCapacity(length);
		writer.buffer.put(writer.buffer.capacity() - length, (byte) flags);
		length += 2;
		writer.putShortLittleEndian(length, formats.length);
		// Steps over 14 bytes, the three ints and a short that parseData skips at the start.
		length += 2 + 4 + 4 + 4;

		versionPdu.minorVersion = 7;
		// majorVersion takes the running length at this point; its short and the minor byte are
		// then placed in front of the skipped bytes.
		versionPdu.majorVersion = length + 0; /* back patch */
		VersionPdu3 versionPdu = this.versionPdu;
		length += 2;
		writer.putShortLittleEndian(length, versionPdu.majorVersion);
		length += 1 + 1;
		writer.ensureCapacity(length);
		writer.buffer.put(writer.buffer.capacity() - length, (byte) versionPdu.minorVersion);
		return length;
	}

	@Override
	public final int parseData(ReceivingBuffer reader, int offset) {
		// Reading starts 14 bytes in. The count, flags and version follow in little-endian order,
		// then one byte is skipped before count format records, each decode returning the offset
		// of the next.
		offset += 4 + 4 + 4 + 2; /* fields not read by the client */
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		int count = reader.buffer.getShort(offset) & 0xffff;
		offset += 2;
		flags = reader.buffer.get(offset) & 0xff;
		offset += 1;
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		version = reader.buffer.getShort(offset) & 0xffff;
		offset += 2;
		offset += 1; /* skipped byte */
		formats = new RdpAudioFormat[count];
		for (int i = 0; i < formats.length; i++) {
			formats[i] = new RdpAudioFormat();
			offset = formats[i].decode(reader, offset);
		}
		return offset;
	}
}
