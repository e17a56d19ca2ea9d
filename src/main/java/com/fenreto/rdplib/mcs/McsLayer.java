/*
 * Drives the client side of an MCS connection over an X.224 layer and then routes incoming MCS
 * data. onDataReceived is a state machine keyed on state: it parses the Connect-Response user data
 * blocks (core, security, network), sends two PDUs including an attach request, then joins the
 * user channel, the I/O channel and each virtual channel one confirm at a time before calling the
 * security layer's performSecurityExchange. Once connected it reads Send Data Indication headers,
 * removes the RDP security header, decrypts and checks the MAC when the encryption level calls for
 * it, and hands the payload to licensing, redirection or the RDP layer. channels and securityLayer
 * must be assigned before the responses that use them arrive, and userId from the attach confirm
 * is reused by every join request and by sendWithHeader.
 */
package com.fenreto.rdplib.mcs;

import com.fenreto.android.rdpclient.MainActivity;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.licensing.LicenseLayer;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.security.cert.CertificateException;

import unnamed.Counter;
import unnamed.BerCodec;
import unnamed.Counter2;
import unnamed.IntHolder;
import unnamed.FiveIntHolder;
import unnamed.ConnectionSettings;
import unnamed.PacketHeaderWriter;
import unnamed.Counters;
import unnamed.ShortBlock;
import unnamed.RsaKeyInfo;
import unnamed.ReceivingBuffer;
import unnamed.RdpSecurity;
import unnamed.GrowableByteBuffer;
import unnamed.RdpCertificate;
import unnamed.McsResultListener;
import unnamed.ActionBarController;
import unnamed.SystemUiController;
import unnamed.P2pStateHandler;
import unnamed.VirtualChannel;
import unnamed.LittleEndianShortReader;

public final class McsLayer {

	/**
	 * Indexed by the result byte of a confirm PDU; a nonzero code below 16 is thrown by name, and
	 * any larger code is reported as a number.
	 */
	public static final String[] resultCodeNames = new String[] {
		"rt-successful",              // 0
		"rt-domain-merging",          // 1
		"rt-domain-not-hierarchical", // 2
		"rt-no-such-channel",         // 3
		"rt-no-such-domain",          // 4
		"rt-no-such-user",            // 5
		"rt-not-admitted",            // 6
		"rt-other-user-id",           // 7
		"rt-parameters-unacceptable", // 8
		"rt-token-not-available",     // 9
		"rt-token-not-possessed",     // 10
		"rt-too-many-channels",       // 11
		"rt-too-many-tokens",         // 12
		"rt-too-many-users",          // 13
		"rt-unspecified-failure",     // 14
		"rt-user-rejected"            // 15
	};

	/**
	 * Must hold one entry per server network channel id; the Connect-Response handler overwrites
	 * each element's channelId with the server's id in array order.
	 */
	public VirtualChannel[] channels = null;
	public String lastError = null;
	public int pendingLength = 0;
	public int securityFlags = 0;

	public int bufferSize = 0;
	/**
	 * Taken from the Attach User Confirm and written into every join request and outgoing data
	 * header.
	 */
	private int userId = 0;
	/**
	 * Set after each join request is sent, so parseChannelJoinConfirm can reject a confirm that
	 * names a different channel.
	 */
	private int pendingChannelId = 0;


	public X224Layer lowerLayer = null;

	public int pduCount;

	/**
	 * Declared in the order the handshake moves through; onDataReceived ignores input in INITIAL
	 * and only acts on Send Data Indications in CONNECTED.
	 */
	public enum State {
		INITIAL,
		WAITING_CONNECT_RESPONSE,
		WAITING_ATTACH_USER_CONFIRM,
		WAITING_USER_CHANNEL_JOIN_CONFIRM,
		WAITING_IO_CHANNEL_JOIN_CONFIRM,
		WAITING_VIRTUAL_CHANNEL_JOIN_CONFIRM,
		CONNECTED
	}
	public State state = State.INITIAL;

	public final int requestedChannelId;

	public int encryptionMethod = 0;
	public int encryptionLevel = 0;

	/**
	 * Both stay null when the server's security block reports encryption level 0, because only a
	 * nonzero level reads the random and certificate.
	 */
	public byte[] serverRandom = null;
	public RSAPublicKey serverPublicKey = null;

	/**
	 * Derived as userId + 1001, so a userId of 6 gives channel 1007.
	 */
	public int userChannelId = 0;

	public RdpSecurity securityLayer = null;

	/**
	 * Comes from the header value of the server network block and is joined right after the user
	 * channel.
	 */
	public int ioChannelId = 0;

	public ConnectionSettings channelJoinInfo = null;
	/**
	 * Points at the virtual channel whose join confirm is awaited; it starts at 0 and stepping
	 * past the last entry ends the handshake.
	 */
	private int channelIndex = 0;
	public boolean connected = false;

	private int headerOffset;
	private int dataOffset;
	private int trailerLength;
	public final boolean encrypted;
	public final int segmentSize;

	public McsLayer(X224Layer lowerLayer, int requestedChannelId, boolean encrypted, int segmentSize) {

		this.requestedChannelId = requestedChannelId;
		this.lowerLayer = lowerLayer;
		this.headerOffset = 4;
		this.dataOffset = 0;
		this.trailerLength = 12;
		this.encrypted = encrypted;
		this.segmentSize = segmentSize;
	}

	private void sendAttachUserRequest() {
		GrowableByteBuffer writer = new GrowableByteBuffer(128);

		/* T.125 MCS Attach User Request PDU */

		writer.ensureCapacity(1);
		writer.buffer.put(writer.buffer.capacity() - 1, (byte) 0x28);

		this.lowerLayer.sendData(writer, 1, 1);

	}

	/**
	 * Writes the channel and user ids as big-endian shorts, places the PDU type byte five bytes
	 * from the end of the buffer's capacity, and passes 5 as both offset and length, the same
	 * convention as the one-byte attach request.
	 */
	private void sendChannelJoinRequest(int channelId) {
		GrowableByteBuffer writer = new GrowableByteBuffer(128);

		/* T.125 MCS Channel Join Request PDU */

		writer.putShortBigEndian(2, channelId);
		writer.putShortBigEndian(4, this.userId);

		writer.ensureCapacity(5);
		writer.buffer.put(writer.buffer.capacity() - 5, (byte) 0x38);

		this.lowerLayer.sendData(writer, 5, 5);
		this.pendingChannelId = channelId;

	}

	/**
	 * Checks the PDU type, the channel-present flag bit 0x2 and the result byte, then compares the
	 * confirmed channel with pendingChannelId; for a first byte 0x3E, 0x3E >> 2 is 15 and 0x3E &
	 * 0x2 is 2, so both checks pass.
	 */
	private void parseChannelJoinConfirm(ReceivingBuffer reader, int offset) throws RdplibException {
		Counter2 c = new Counter2();

		int b = reader.buffer.get(offset) & 0xFF;
		offset++;

		// Check Application id
		if (0xF != b >> 2) {
			throw new RdplibException("Unexpected MCS domain PDU received with code: " + (b >> 2)
					+ ", expected MCS Channel Join Confirm PDU.");
		}

		if (0 == (b & 0x2)) {
			throw new RdplibException("The field channelId is not present in MCS Channel Join Confirm PDU.");
		}

		int resultCode = reader.buffer.get(offset) & 0xFF;
		offset++;

		if (resultCode != 0) {
			if (resultCode < resultCodeNames.length) {
				throw new RdplibException(resultCodeNames[resultCode]);
			}
			else {
				throw new RdplibException("T.125: Unexpected error code:" + resultCode);
			}
		}

		// Steps over two 16-bit fields so the read lands on the confirmed channel id.
		offset += 4;
		reader.buffer.order(ByteOrder.BIG_ENDIAN);
		c.count = reader.buffer.getShort(offset) & 0xFFFF;

		if (this.pendingChannelId != c.count) {
			throw new RdplibException("Channel ID " + c.count
					+ " in Channel Join Confirm didn't match the ID in the join request previously sent: "
					+ this.pendingChannelId);
		}
	}

	/**
	 * The header is encoded for this channel and userId before offset; the length passed down is
	 * the payload length plus endOffset - offset.
	 */
	public final void sendWithHeader(int channelId, GrowableByteBuffer data, int offset, int length) {
		int endOffset = P2pStateHandler.encodeRecord(data, offset, channelId, this.userId, length);

		lowerLayer.sendData(data, endOffset, endOffset - offset + length);
	}

	public final void onDataReceived(ReceivingBuffer reader, int offset, int length) throws RdplibException,
			IOException, InterruptedException, InvalidKeyException,
			NoSuchAlgorithmException, CertificateException {

		int b;

		switch (this.state) {
		case INITIAL:
			break;

		// The Connect-Response is read as a sequence of tagged fields: the result code, a one-byte
		// integer stepped over by the + 1, the domain parameters skipped by their encoded length,
		// then the octet string that holds the user data blocks.
		case WAITING_CONNECT_RESPONSE:
			IntHolder octetsLengthHolder = new IntHolder();
			BerCodec addrCodec = new BerCodec();
			BerCodec userDataLenCodec = new BerCodec();

			/* MCS Connect-Response */
			int pos = addrCodec.readTag(reader, offset, 0x7F66);
			pos = McsResultListener.readResultCode(reader, pos);
			pos = addrCodec.readTag(reader, pos, 0x02) + 1;

			// skip the domain parameters sequence
			pos = userDataLenCodec.readTag(reader, pos, 0x30);
			pos += userDataLenCodec.value;

			pos = addrCodec.readTag(reader, pos, 0x04);

			octetsLengthHolder.value = addrCodec.value;


			pos = SystemUiController.skipField(reader, pos);

			/* header */
			PacketHeaderWriter peh = new PacketHeaderWriter();


			boolean coreDataReceived = false;
			boolean securityExchangeReceived = false;
			boolean networkDataReceived = false;

			// Each block starts with little-endian type and length words, and the length includes
			// those 4 header bytes, so a length field of 12 leaves an 8-byte body.
			while (pos < (offset + length)) {

				reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
				peh.type = reader.buffer.getShort(pos) & 0xFFFF;
				pos += 2;
				reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
				peh.length = (reader.buffer.getShort(pos) & 0xFFFF) - 4;
				pos += 2;
				int blockStart = pos;

				switch (peh.type) {
				case 0x0C01: // TS_UD_SC_CORE
					Counters coreData = new Counters();
					reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
					coreData.version = reader.buffer.getInt(blockStart);
					int fieldPos = blockStart + 4;
					// requestedProtocols is read only when at least 4 body bytes remain after the
					// version, and pos then jumps to the block end however many fields were read.
					if (peh.length - (fieldPos - blockStart) >= 4) {
						reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
						coreData.requestedProtocols = reader.buffer.getInt(fieldPos);
					}
					pos = blockStart + peh.length;

					if (coreData.version == 0x00080001) {
						throw new RdplibException("RDP4 servers are not supported");
					}

					coreDataReceived = true;
					break;

				case 0x0C02: // TS_UD_SC_SECURITY
					RsaKeyInfo securityData = new RsaKeyInfo();

					reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
					securityData.encryptionMethod = reader.buffer.getInt(blockStart);
					reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
					securityData.encryptionLevel = reader.buffer.getInt(blockStart + 4);
					pos = blockStart + 8;

					// At level 0 no random or certificate follows, so pos stops 8 bytes into the
					// block; otherwise the random must be exactly 32 bytes and the certificate is
					// parsed from whatever body bytes remain.
					if (securityData.encryptionLevel != 0) {
						reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
						int randomLength = reader.buffer.getInt(pos);
						pos += 4;
						if (32 != randomLength) {
							throw new RdplibException("Incorrect length of the server random bytes: "
									+ randomLength);
						}
						reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
						int certLength = reader.buffer.getInt(pos);
						pos += 4;
						if (randomLength > 0) {
							securityData.serverRandom = new byte[32];
							byte[] random = securityData.serverRandom;
							((Buffer) reader.buffer).position(pos);
							reader.buffer.get(random, 0, 32);
							pos += 32;
						}
						if (certLength > 0) {
							RdpCertificate cert = new RdpCertificate();
							pos = cert.parseCertificate(reader, pos, peh.length - (pos - blockStart));
							securityData.publicKey = cert.publicKey;
						}
					}

					/* rdp security settings */
					this.encryptionLevel = securityData.encryptionLevel;
					this.encryptionMethod = securityData.encryptionMethod;
					this.serverRandom = securityData.serverRandom;
					this.serverPublicKey = securityData.publicKey;
					securityExchangeReceived = true;
					break;


				case 0x0C03: // TS_UD_SC_NET
					ShortBlock netData = new ShortBlock();
					pos = netData.read(reader, blockStart, peh.length);
					this.ioChannelId = netData.header;

					// A null channels array counts as zero requested channels, so a server that
					// lists channels nobody asked for is rejected before the loop indexes into the
					// array.
					if (netData.values.length != (this.channels == null ? 0 : this.channels.length)) {
						throw new RdplibException(
								"Number of channels in MCS Connect Responce in the Server Network Data structure does not match number of channels requested: "
										+ netData.values.length);
					}
					for (int i = 0; i < netData.values.length; i++) {
						this.channels[i].channelId = netData.values[i];
					}


					networkDataReceived = true;
					break;
				default:
					throw new RdplibException("Unrecognizes type  in MCS Connect Responce in TS_UD_HEADER: "
							+ peh.type);
				}

			}

			// All three blocks are required; a block type outside these three already threw inside
			// the loop.
			if (!coreDataReceived || !securityExchangeReceived || !networkDataReceived) {
				throw new RdplibException("One the expected data block was not found in MCS Connect Responce");
			}


			// Two PDUs go out in order, the five-byte one built by writeTrailerFlags and then the
			// attach request, and only then does the state wait for the attach confirm.
			GrowableByteBuffer data = new GrowableByteBuffer(128);

			ActionBarController.writeTrailerFlags(data);

			this.lowerLayer.sendData(data, 5, 5);

			this.sendAttachUserRequest();

			this.state = State.WAITING_ATTACH_USER_CONFIRM;
			break;

		case WAITING_ATTACH_USER_CONFIRM:
			Counter c = new Counter();

			b = reader.buffer.get(offset) & 0xFF;
			offset++;

			// Check Application id
			if (11 != b >> 2) {
				throw new RdplibException("Unexpected MCS domain PDU received with code: " + (b >> 2)
						+ ", expected MCS Attach User Confirm PDU.");
			}

			int resultCode = reader.buffer.get(offset) & 0xFF;
			offset++;

			if (resultCode != 0) {
				if (resultCode < resultCodeNames.length) {
					throw new RdplibException(resultCodeNames[resultCode]);
				}
				else {
					throw new RdplibException("T.125: Unexpected error code:" + resultCode);
				}
			}

			// The user id is read only when flag 0x2 is set in the first byte; otherwise userId
			// takes whatever the fresh Counter holds.
			if (0 != (b & 0x2)) {
				reader.buffer.order(ByteOrder.BIG_ENDIAN);
				c.count = reader.buffer.getShort(offset) & 0xFFFF;
			}

			this.userId = c.count;

			this.userChannelId = userId + 1001;
			this.sendChannelJoinRequest(this.userChannelId);
			this.state = State.WAITING_USER_CHANNEL_JOIN_CONFIRM;
			break;

		case WAITING_USER_CHANNEL_JOIN_CONFIRM:
			this.parseChannelJoinConfirm(reader, offset);

			// Joins are chained: each confirm triggers the next request, so only one join is
			// outstanding at a time and pendingChannelId stays meaningful.
			this.sendChannelJoinRequest(this.ioChannelId);
			this.state = State.WAITING_IO_CHANNEL_JOIN_CONFIRM;
			break;

		case WAITING_IO_CHANNEL_JOIN_CONFIRM:
			this.parseChannelJoinConfirm(reader, offset);

			// With no virtual channels the handshake ends here and the security exchange starts at
			// once.
			if (this.channels != null && this.channels.length > 0) {

				this.channelIndex = 0;
				this.sendChannelJoinRequest(this.channels[this.channelIndex].channelId);
				this.state = State.WAITING_VIRTUAL_CHANNEL_JOIN_CONFIRM;
			}
			else {
				this.state = State.CONNECTED;
				this.securityLayer.performSecurityExchange();
			}
			break;

		case WAITING_VIRTUAL_CHANNEL_JOIN_CONFIRM:
			this.parseChannelJoinConfirm(reader, offset);

			this.channelIndex++;

			// After the confirm for the last virtual channel the state becomes CONNECTED before
			// performSecurityExchange runs, so any reply it triggers is parsed as connected
			// traffic.
			if (this.channelIndex < this.channels.length) {
				this.sendChannelJoinRequest(this.channels[this.channelIndex].channelId);
			}
			else {
				this.state = State.CONNECTED;

				this.securityLayer.performSecurityExchange();
			}
			break;

		case CONNECTED:
			b = reader.buffer.get(offset) & 0xFF;

			// only Send Data Indication PDUs are handled
			if ((b >> 2) == 26) {
				FiveIntHolder holder = new FiveIntHolder();

				int next = offset;
				b = reader.buffer.get(offset) & 0xFF;
				next++;

				// Check Application id
				if (26 != b >> 2) {
					throw new RdplibException("Incorrect MCS PDU receceived, expected SendDataIndication, received: "
							+ (b >> 2));
				}

				reader.buffer.order(ByteOrder.BIG_ENDIAN);
				holder.initiator = reader.buffer.getShort(next) & 0xFFFF;
				next += 2;

				reader.buffer.order(ByteOrder.BIG_ENDIAN);
				holder.channelId = reader.buffer.getShort(next) & 0xFFFF;
				next += 2;

				b = reader.buffer.get(next) & 0xFF;
				// The top two bits of this byte give the priority and the next two the
				// segmentation flags; 0x70 yields priority 1 and segmentation 3, the only value
				// accepted, meaning an unsegmented PDU.
				holder.dataPriority = (b >> 6) & 0x03;
				holder.segmentation = (b >> 4) & 0x03;

				int[] len = new int[1];

				next = MainActivity.P2pConnectTask.ErrorResult.readLength(reader, next + 1, len);
				holder.length = len[0];

				if (3 != holder.segmentation) {
					throw new RdplibException("Segmentation in MCS layer is not supported");
				}

				// Security Header
				RdpSecurity security = this.securityLayer;
				// dataLength counts the bytes after the MCS header; subtracting (dataStart - next)
				// later leaves just the payload after any security header and MAC, for example 100
				// - (4 + 8) = 88.
				int dataLength = length - (next - offset);
				int channelId = holder.channelId;
				int dataStart = next;
				LittleEndianShortReader secHeader = new LittleEndianShortReader();

				// At level 0 a security header is read only before licensing completes, and
				// dataStart moves past it only when its licensing flag 0x80 is set; levels 1 to 3
				// always have a header.
				switch (security.mcsLayer.encryptionLevel) {
				case 0:
					LicenseLayer licenseLayer = security.licenseLayer;
					// a security header is present only before licensing completes
					if (LicenseLayer.State.LICENSE_NEGOTIATIUON_COMPLETE != licenseLayer.state) {
						int afterHeader = secHeader.readShort(reader, dataStart);
						if (0 != (secHeader.value & 0x80)) {
							dataStart = afterHeader;
						}
					}
					break;
				case 1:
				case 2:
				case 3:
					dataStart = secHeader.readShort(reader, dataStart);
					// Without flag 0x08 or 0x400 the payload is plain and is passed on as is.
					if (0 == (secHeader.value & 0x08) && 0 == (secHeader.value & 0x400)) {
						break;
					}
					// encrypted payload: decrypt and verify the MAC
					byte[] receivedMac = new byte[8];
					((Buffer) reader.buffer).position(dataStart);
					reader.buffer.get(receivedMac, 0, 8);
					dataStart += 8;
					// Decryption happens in place in the receive array, so the MAC is computed
					// over the decrypted bytes together with decryptCount and the 0x800 flag.
					security.decrypt(reader.buffer.array(), dataStart, dataLength - (dataStart - next));
					byte[] expectedMac = new byte[8];
					System.arraycopy(RdpSecurity.computeMac(security.macKey, security.keyLength,
							reader.buffer.array(), dataStart, dataLength - (dataStart - next),
							security.decryptCount, 0 != (secHeader.value & 0x800)), 0, expectedMac, 0, 8);
					if (!Arrays.equals(receivedMac, expectedMac)) {
						throw new RdplibException("Wrong MAC value recieved from the server");
					}
					break;
				case 4:
					throw new RdplibException("The FIPS security level is not implemented");
				default:
					break;
				}

				// licensing PDU
				if (0 != (secHeader.value & 0x80)) {
					security.licenseLayer.handlePacket(reader, dataStart, dataLength - (dataStart - next));
					return;
				}
				// redirection PDU
				if (0 != (secHeader.value & 0x400)) {
					security.rdpLayer.onRedirectionPacket(reader, dataStart);
					return;
				}
				security.rdpLayer.onDataReceived(reader, dataStart, dataLength - (dataStart - next), channelId);
			}
			break;

		}
	}


}
