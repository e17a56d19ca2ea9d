/*
 * Handles the "rdpsnd" channel. A complete message is dispatched by its first byte to a handler
 * object, which parses the body and is then started with this channel. While state is
 * PROCESSING_WAVE_PDU, raw chunks skip the base class and are written into the audio output chosen
 * by the current wave message. When the last chunk arrives, a timing record goes onto a queue
 * shared with the playback thread started in the constructor. Two static helpers filter the
 * server's format list against what the device can open.
 */
package com.fenreto.rdplib.sound;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.AndroidAudioDevice;
import unnamed.AudioFormatsPdu;
import unnamed.AudioOutput;
import unnamed.AudioPduHandler;
import unnamed.CompressionDecoder;
import unnamed.EmptySoundPdu;
import unnamed.EncodedPdu;
import unnamed.GrowableByteBuffer;
import unnamed.ProtocolInfo;
import unnamed.RdpAudioFormat;
import unnamed.ReceivingBuffer;
import unnamed.SoundPlaybackThread;
import unnamed.TrainingPdu;
import unnamed.VersionPdu3;
import unnamed.VirtualChannel;
import unnamed.WavePdu;

public final class SoundVirtualChannel extends VirtualChannel {
    public enum State {
        INITIAL,
        IDLE,
        PROCESSING_WAVE_PDU
    }

    /**
     * Starts as INITIAL and returns to IDLE after the final chunk of a wave. Whatever sets
     * PROCESSING_WAVE_PDU must also set currentPdu, because the chunk path dereferences it.
     */
    public State state;

    public final ProtocolInfo handler;

    /**
     * Indexed by currentPdu.channelIndex. A null array, an out-of-range index or a null slot makes
     * the wave data be dropped instead of failing.
     */
    public AudioOutput[] decoders;

    public WavePdu currentPdu;

    public final SoundPlaybackThread worker;

    public volatile boolean running;

    /**
     * Built with the default constructor, so its capacity is Integer.MAX_VALUE and put effectively
     * never waits for space.
     */
    public volatile LinkedBlockingQueue<EncodedPdu> outputQueue;

    public SoundVirtualChannel(RdpLayer parent, CompressionDecoder compression, ProtocolInfo handler) {
        super(parent, compression);

        state = State.INITIAL;
        outputQueue = new LinkedBlockingQueue<EncodedPdu>();

        this.handler = handler;

        // The worker is given this channel and started last, after the queue and the running flag
        // are set, so it never sees them unassigned.
        worker = new SoundPlaybackThread(this);
        running = true;
        worker.start();
    }

    @Override
    protected final void processChunk(boolean firstItem, boolean finalItem, int totalLength, ReceivingBuffer receivingBuffer, int offset, int chunkSize) throws RdplibException, IOException, InterruptedException {        
        if (state == State.PROCESSING_WAVE_PDU) {
            long timeStamp = System.nanoTime();
            int channelIndex = currentPdu.channelIndex;
            if (decoders == null || channelIndex < 0 || channelIndex >= decoders.length
                    || decoders[channelIndex] == null) {
                // No decoder for this format: drop the wave data
                if (finalItem) {
                    // Even a dropped wave must leave this state here; otherwise every later chunk
                    // would keep being swallowed by this branch.
                    state = State.IDLE;
                    currentPdu = null;
                }
                return;
            }
            AudioOutput decoder = decoders[channelIndex];

            // Only the first chunk loses its leading 4 bytes. A 100-byte first chunk writes 96
            // bytes starting at offset + 4, while later chunks are written whole.
            if (firstItem) {
                decoder.write(receivingBuffer.buffer.array(), offset + 4, chunkSize - 4);
            } else {
                decoder.write(receivingBuffer.buffer.array(), offset, chunkSize);
            }

            if (finalItem) {
                EncodedPdu encodedPdu = new EncodedPdu();
                encodedPdu.opcode = currentPdu.status;
                encodedPdu.flags = currentPdu.format;

                encodedPdu.endTime = timeStamp;
                // The 4l and 1500000000l literals force long arithmetic, since (totalLength + 4) *
                // 1500000000 overflows int even for length 0. Example: totalLength 996 and
                // available() 1500 give 1000 * 1500000000 / 1500 = 1000000000, so startTime lies
                // one second after endTime. If available() returns 0, this throws
                // ArithmeticException.
                encodedPdu.startTime = timeStamp + (totalLength + 4l) * 1500000000l / decoder.available();

                outputQueue.put(encodedPdu);

                state = State.IDLE;
                currentPdu = null;
            }
        } else {
            super.processChunk(firstItem, finalItem, totalLength, receivingBuffer, offset, chunkSize);
        }
    }

    @Override
    protected final void processFullMessage(ReceivingBuffer buffer, int startOffset, int length) throws RdplibException, IOException, InterruptedException {
        AudioPduHandler pdu = null;

        if (state == State.PROCESSING_WAVE_PDU) {
            // A complete message cannot arrive in the middle of a wave. This throws with no
            // message and leaves state unchanged.
            throw new RuntimeException();
        }

        VersionPdu3 header = new VersionPdu3();

        // Byte 0 selects the message type and byte 1 is skipped. A little-endian 16-bit value is
        // read at byte 2, so the body starts at startOffset + 4.
        header.minorVersion = buffer.buffer.get(startOffset) & 0xff;

        int offset = startOffset + 1 + 1;

        // order() changes the shared buffer itself, so the buffer stays little-endian for later
        // reads.
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        header.majorVersion = buffer.buffer.getShort(offset) & 0xffff;
        offset += 2;

        // Types 1, 2, 6 and 7 get handlers; any other type returns once the header has been read.
        switch (header.minorVersion) {
            case 0x01:
                pdu = new EmptySoundPdu();
                break;
            case 0x02:
                pdu = new WavePdu();
                break;
            case 0x07:
                pdu = new AudioFormatsPdu();
                break;
            case 0x06:
                pdu = new TrainingPdu();
                break;
            default:
                // Do not handle other messages
                break;
        }

        if (pdu == null) {
            return;
        }

        pdu.parseData(buffer, offset);
        pdu.onStart(this);
    }

    @Override
    public final String getName() {
        return "rdpsnd";
    }

    @Override
    public final int getId() {
        // channel option flags
        return 0xC0000000;
    }

    /**
     * Each call encodes into a new 128-byte buffer, and the byte count returned by encode is
     * passed to send as both of its size arguments.
     */
    public final void sendPdu(AudioPduHandler pdu) throws IOException, RdplibException, InterruptedException {
        GrowableByteBuffer staticBuffer = new GrowableByteBuffer(128);
        
        int size = 0;

        size = pdu.encode(staticBuffer);

        send(staticBuffer, size, size, false);
    }
    
    /**
     * Keeps, in server order, every format with exactly preferredChannels channels whose tag is in
     * the device's channel-id set and which the device can open. A second pass, run only if none
     * qualify, relaxes the channel test to at most preferredChannels. Example: preferring 2 when
     * the server offers only mono, the second pass returns the usable mono formats. The list may
     * be empty.
     */
    public static ArrayList<RdpAudioFormat> selectFormats(
    		RdpAudioFormat[] serverFormats, int preferredChannels, AndroidAudioDevice androidDevice) {
		// Search for best matching codec
		ArrayList<RdpAudioFormat> result = new ArrayList<RdpAudioFormat>();		
		Set<Integer> supportedCodecs = androidDevice.getChannelIds();

		for(int i = 0; i < serverFormats.length; i++)
		{
			if (serverFormats[i].channels != preferredChannels)
				continue;
			
			if (!supportedCodecs.contains(serverFormats[i].formatTag))
				continue;
		
			// Tag 1 passes its own bitsPerSample; every other tag is checked as 16 bits.
			if (!androidDevice.isOpen(serverFormats[i].samplesPerSec, serverFormats[i].channels, 
					serverFormats[i].formatTag == 1 ? serverFormats[i].bitsPerSample : 16))
				continue;
			
			result.add(serverFormats[i]);
		}
		
		if (result.size() == 0) {
			for(int i = 0; i < serverFormats.length; i++)
			{
				if (serverFormats[i].channels > preferredChannels)
					continue;
				
				if (!supportedCodecs.contains(serverFormats[i].formatTag))
					continue;
			
				if (!androidDevice.isOpen(serverFormats[i].samplesPerSec, serverFormats[i].channels, 
						serverFormats[i].formatTag == 1 ? serverFormats[i].bitsPerSample : 16))
					continue;
				
				result.add(serverFormats[i]);
			}
		}
		
		return result;
    }
    
    /**
     * Returns at most one format. Four passes run in turn, and each requires preferredFormat and a
     * device that can open the format. First, exact channels with the highest rate not above
     * preferredSampleRate; second, at most preferredChannels under the same rate rule; third,
     * exact channels at the lowest rate; fourth, any channel count. Example: preferring stereo at
     * 44100 when the server offers stereo at 48000 and 96000, the third pass picks 48000.
     */
    public static ArrayList<RdpAudioFormat> selectBestFormat(
    		RdpAudioFormat[] serverFormats, 
    		int preferredFormat, int preferredChannels, int preferredSampleRate, AndroidAudioDevice androidDevice) {
		// Search for best matching codec
		ArrayList<RdpAudioFormat> result = new ArrayList<RdpAudioFormat>();		
		int best = -1;
		
		for(int i = 0; i < serverFormats.length; i++)
		{
			if (serverFormats[i].formatTag != preferredFormat)
				continue;

			if (serverFormats[i].channels != preferredChannels)
				continue;
			
			if (serverFormats[i].samplesPerSec > preferredSampleRate)
				continue;
			
			if (!androidDevice.isOpen(serverFormats[i].samplesPerSec, serverFormats[i].channels, 
					serverFormats[i].formatTag == 1 ? serverFormats[i].bitsPerSample : 16))
				continue;

			if (best == -1) {
				best = i;
				continue;
			}
			
			// The strict comparison keeps the earlier index when two candidates share a rate.
			if (serverFormats[i].samplesPerSec > serverFormats[best].samplesPerSec) {
				best = i;
			}
		}
		
		if (best == -1) {
			for(int i = 0; i < serverFormats.length; i++)
			{
				if (serverFormats[i].formatTag != preferredFormat)
					continue;

				if (serverFormats[i].channels > preferredChannels)
					continue;
				
				if (serverFormats[i].samplesPerSec > preferredSampleRate)
					continue;
				
				if (!androidDevice.isOpen(serverFormats[i].samplesPerSec, serverFormats[i].channels, 
						serverFormats[i].formatTag == 1 ? serverFormats[i].bitsPerSample : 16))
					continue;

				if (best == -1) {
					best = i;
					continue;
				}
				
				if (serverFormats[i].samplesPerSec > serverFormats[best].samplesPerSec) {
					best = i;
				}
			}			
		}

		if (best == -1) {
			for(int i = 0; i < serverFormats.length; i++)
			{
				if (serverFormats[i].formatTag != preferredFormat)
					continue;
				
				if (serverFormats[i].channels != preferredChannels)
					continue;
				
				if (!androidDevice.isOpen(serverFormats[i].samplesPerSec, serverFormats[i].channels, 
						serverFormats[i].formatTag == 1 ? serverFormats[i].bitsPerSample : 16))
					continue;

				if (best == -1) {
					best = i;
					continue;
				}
				
				if (serverFormats[i].samplesPerSec < serverFormats[best].samplesPerSec) {
					best = i;
				}
			}			
		}

		if (best == -1) {
			for(int i = 0; i < serverFormats.length; i++)
			{
				if (serverFormats[i].formatTag != preferredFormat)
					continue;
				
				if (!androidDevice.isOpen(serverFormats[i].samplesPerSec, serverFormats[i].channels, 
						serverFormats[i].formatTag == 1 ? serverFormats[i].bitsPerSample : 16))
					continue;

				if (best == -1) {
					best = i;
					continue;
				}
				
				// The first match in this pass is kept whatever its channel count. A later match
				// replaces it only if it has at most preferredChannels channels and a lower rate.
				if ((serverFormats[i].channels <= preferredChannels) 
						&& (serverFormats[i].samplesPerSec < serverFormats[best].samplesPerSec)) {
					best = i;
				}
			}			
		}

		if (best != -1) {
			result.add(serverFormats[best]);
		}
		
		return result;
    }
    
 }
