/*
 * Serves an audio-input dynamic virtual channel: decode reads a type byte and builds the matching
 * PDU (1 version, 2 formats, 3 open, 7 format change), which parses the rest and visits back into
 * its on*Pdu handler. Handlers reply through sendPdu, keep a filtered format list, and build a
 * recorder for the chosen format index through the channel factory. Open and format-change
 * requests are ignored until formats have been received, and whenever their index falls outside
 * that list.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;

public final class AudioInputDynVc extends TaggedValue2
{
  static final NullValueCodec EMPTY_FORMAT = new NullValueCodec();
  private AudioRecorder decoder;
  private RdpAudioFormat[] formats;
  private ChannelHandler.ChannelFactory factory;
  private final ChannelHandler.ChannelSender listener;

  public AudioInputDynVc(ChannelHandler.ChannelFactory factory)
  {
    this.factory = factory;
    this.listener = new ChannelHandler.ChannelSender(this);
  }

  @Override
  public final void decode(ReceivingBuffer source, int offset)
    throws IOException, RdplibException, InterruptedException
  {
    // Parsing starts just past the one-byte PDU type.
    int i = offset + 1;
    int pduType = 0xFF & source.buffer.get(offset);
    PduElement pdu;
    switch (pduType)
    {
    case 1:
      pdu = new VersionPdu();
      break;
    case 2:
      pdu = new FormatsPdu();
      break;
    case 3:
      pdu = new OpenPdu();
      break;
    case 7:
      pdu = new FormatChangePdu();
      break;
    default:
      // Unlisted types are dropped without parsing or a reply.
      return;
    }
    pdu.parse(source, i);
    pdu.visit(this);
  }

  private boolean isKnownFormat(int index)
  {
    return this.formats != null && index >= 0 && index < this.formats.length;
  }

  protected final void sendPdu(PduElement pdu)
    throws IOException, RdplibException, InterruptedException
  {
    GrowableByteBuffer buffer = new GrowableByteBuffer(128);
    // one extra byte in front of the body carries the PDU type
    int i = 1 + pdu.encode(buffer);
    // Makes room for the type byte, and the id then goes at capacity minus i; e.g. a 10-byte body
    // gives i = 11, and 11 is passed on to encode.
    buffer.ensureCapacity(i);
    buffer.buffer.put(buffer.buffer.capacity() - i, (byte)pdu.getMessageId());
    encode(buffer, i, i);
  }

  public final void onVersionPdu(VersionPdu versionPdu)
    throws IOException, RdplibException, InterruptedException
  {
    if (AppGlobals.debugEnabled)
    {
      System.out.println("AudioInputDynVc: processing VersionPdu: " + versionPdu);
    }
    // Only version 1 is accepted; anything else throws before any reply is sent.
    if (versionPdu.version != 1)
    {
      throw new RdplibException("Unsupported audio input protocol version: " + versionPdu.version);
    }
    VersionPdu reply = new VersionPdu((byte)0);
    sendPdu(reply);
  }

  public final void onFormatsPdu(FormatsPdu formatsPdu)
    throws IOException, RdplibException, InterruptedException
  {
    if (AppGlobals.debugEnabled)
    {
      System.out.println("AudioInputDynVc: processing FormatsPdu: " + formatsPdu);
    }
    // Later format indexes refer to this filtered array, not to the list the peer sent.
    this.formats = ChannelHandler.ChannelFactory.filterSupported(formatsPdu.formats);
    FormatsPdu reply = new FormatsPdu(this.formats);
    // The empty PDU goes out before the formats reply.
    sendPdu(EMPTY_FORMAT);
    sendPdu(reply);
  }

  public final void onOpenPdu(OpenPdu openPdu)
    throws IOException, RdplibException, InterruptedException
  {
    if (AppGlobals.debugEnabled)
    {
      System.out.println("AudioInputDynVc: processing OpenPdu: " + openPdu);
    }
    // An unknown index gets no reply and no recorder.
    if (!isKnownFormat(openPdu.mInitialFormat))
    {
      return;
    }
    FormatChangePdu formatChangePdu = new FormatChangePdu(openPdu.mInitialFormat);
    sendPdu(formatChangePdu);
    RdpAudioFormat format = this.formats[openPdu.mInitialFormat];
    this.decoder = ChannelHandler.ChannelFactory.create(format, this.listener);
    // The recorder's initialize result is reported in the open acknowledgement.
    int i = this.decoder.initialize();
    OpenAckPdu openAckPdu = new OpenAckPdu(i);
    sendPdu(openAckPdu);
  }

  public final void onFormatChangePdu(FormatChangePdu formatChangePdu)
    throws IOException, RdplibException, InterruptedException
  {
    if (!isKnownFormat(formatChangePdu.newFormat))
    {
      return;
    }
    if (AppGlobals.debugEnabled)
    {
      System.out.println("AudioInputDynVc: processing FormatChangePdu: " + this.formats[formatChangePdu.newFormat]);
    }
    // Any existing recorder gets start() before it is replaced by a new one for the new format.
    if (this.decoder != null)
      this.decoder.start();
    FormatChangePdu reply = new FormatChangePdu(formatChangePdu.newFormat);
    sendPdu(reply);
    RdpAudioFormat format = this.formats[formatChangePdu.newFormat];
    this.decoder = ChannelHandler.ChannelFactory.create(format, this.listener);
    this.decoder.initialize();
  }

  @Override
  public final void reset()
  {
    if (AppGlobals.debugEnabled)
    {
      System.out.println("AudioInputDynVc: onClose");
    }
    // The recorder reference is kept, not cleared.
    if (this.decoder != null)
      this.decoder.start();
  }
}
