/*
 * Runs the client side of the RFB (VNC) protocol over an RdpChannel. connectSocket opens the
 * channel and starts a sending thread. negotiateSecurity then drives a state machine on the
 * calling thread: version exchange, security, server init, and then an endless loop over server
 * messages. Incoming bytes arrive through ReceiveBuffer, zlib data for encodings 6 and 16 is
 * inflated by one shared InflatingStream, and decoded pixels go to framebufferSink. Outgoing
 * messages pass through sendBuffer, which queues them for SendingThread so writes happen in order.
 * onProtocolFinished stops that thread with a null sentinel and closes the channel.
 */
package vnc;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.CertificateManager;
import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;

import unnamed.AppGlobals;
import unnamed.ByteStreamReader;
import unnamed.BitmapPlaneDecoder;
import unnamed.ChannelFactory;
import unnamed.CursorBounds;
import unnamed.EngineStopTask;
import unnamed.EngineStringTask;
import unnamed.EngineUpdateTask;
import unnamed.GrowableByteBuffer;
import unnamed.InflatingStream;
import unnamed.PixelFormat;
import unnamed.Point;
import unnamed.RdpChannel;
import unnamed.RdpClientEngine2;
import unnamed.TightDecoder;
import unnamed.VncEngineRunner;
import unnamed.VncMessageSender;
import unnamed.VncUpdateHandler;
import unnamed.VolumeUpdatePdu;

public final class VncClientEngine extends RdpClientEngine2 {
   private int desktopWidth;
   private int desktopHeight;
   /**
    * Pointer button mask sent in every pointer event. Bits 1, 2 and 4 are held by the three
    * setters below, and sendKeyCode pulses bits 8 and 16.
    */
   private int modifierFlags;
   private VncClientEngine.SendingThread sendingThread;
   /**
    * Inflates the zlib data of encodings 6 and 16 from reader. Both encodings share it, so its
    * state carries over from one rectangle to the next, and each rectangle sets how many
    * compressed bytes it may take.
    */
   private final InflatingStream decoder;
   /**
    * Receive buffer over the transport. It is created in the constructor but can only be read once
    * connectSocket has set transport.
    */
   private final ByteStreamReader reader;
   private final ChannelFactory transportFactory;
   private RdpChannel transport;
   private String serverName;
   private String password;
   private final CertificateManager certificateCheck;
   private int majorVersion;
   private int minorVersion;
   /**
    * Starts as the server's format from ServerInit and may be overridden by requestedBitsPerPixel.
    * It is then sent back in SetPixelFormat, so every pixel decoder reads data in this format.
    */
   private PixelFormat pixelFormat = new PixelFormat();
   public VncUpdateHandler framebufferSink;
   /**
    * When this differs from the server's bits per pixel, only 8, 16 and 32 are accepted; any other
    * value makes ServerInit handling throw.
    */
   private final int requestedBitsPerPixel;
   public BitmapPlaneDecoder cursorShape;
   /**
    * Marks where negotiateSecurity resumes. Both the constructor and connectSocket set it to
    * WAITING_PROTOCOL_VERSION.
    */
   private VncClientEngine.ProtocolState protocolState;
   /**
    * Chosen RFB security type, 1 or 2; 0 means none has been picked yet.
    */
   private int securityType;
   public final CharsetEncoder asciiEncoder;
   private TightDecoder cursorDecoder;
   private final boolean sharedFlag;
   private final VncMessageSender eventCallbacks;
   /**
    * Table of signed deltas walked by decodeLookupString; some of its entries are also passed to
    * that method as arguments.
    */
   private static final byte[] encodedLookupBytes = {68, 92, 51, -112, 14, -38, 38, 8, -10, 14, -6, 24, -18, 26, -71, 56, 18, 10, -6,
         7, -2, -62, 40, 21, 1, 18, -10, 18, -38, 29, 23, -48, 30, 5, 20, -2, 6, 10, -6, 24, -18, 26, -71, 56, 18,
         10, -6, 7, -2, -62, 24, 41, 10, -5, 0, 16, 1, 12, -6, 16, -14, 22, -12, -15, 21, 1, 18, -10, 18, 1, 18, -40,
         40, 8, 4, -16, 16, -8, 5, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 72, 0, -8, 1, -50, 32, 29,
         23, -35, 32, -8, 1};
   /**
    * Passed to decodeLookupString as its length argument, once directly and once shifted right by
    * two.
    */
   private static int lookupSeed = 15;
   /**
    * Index width in bits for a ZRLE packed palette of the given size. Size 2 gives 1 bit, sizes 3
    * and 4 give 2 bits, and sizes 5 to 16 give 4 bits.
    */
   private static final int[] bitsPerIndex = {0, 0, 1, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
   /**
    * Maps a byte to the same byte with its bit order mirrored, for the VNC authentication key; for
    * example 0x06 maps to 0x60.
    */
   private static final int[] bitReverseTable = new int[256];
   private static Pattern protocolVersionPattern;
   private static Pattern leadingZerosPattern;
   /**
    * Security types this client accepts, in preference order: type 1 is tried before type 2 when
    * the server offers both.
    */
   private static int[] supportedSecurityTypes;
   /**
    * Encodings announced in SetEncodings, in this order, which RFB treats as the client's
    * preference. The FramebufferUpdate loop handles 0, 1, 5, 6, 7 and 16 and the pseudo-encodings
    * -239, -232 and -223. It throws on any other encoding a server sends.
    */
   private static int[] supportedEncodings;
   /**
    * Reused tile pixel buffer. It grows to 256 ints for Hextile's 16x16 tiles and to 4096 for
    * ZRLE's 64x64 tiles; once it holds 4096, Hextile reuses it unchanged.
    */
   private int[] tileBuffer;
   /**
    * Reused ZRLE palette, grown to the largest palette size seen so far.
    */
   private int[] paletteBuffer;
   /**
    * Builds an interned string of 29 - i2 characters. The first byte is i * 3 + 100, and each
    * further byte is the previous one plus encodedLookupBytes[k] - 3, where k runs upward from i1
    * + 5. The String(byte[], int) constructor with high byte 0 turns each byte into one char,
    * taking the byte as unsigned.
    */
   private static String decodeLookupString(int i, int i1, int i2) {
      int i3 = i * 3 + 100;
      int i4 = 29 - i2;
      int i5 = i1 + 4;
      byte[] bs = encodedLookupBytes;
      int i6 = 0;
      byte[] bs1 = new byte[i4];

      while(true) {
         bs1[i6++] = (byte)i3;
         if(i6 == i4) {
            return (new String(bs1, 0)).intern();
         }

         ++i5;
         // i3 is kept as an int and can leave the byte range; only its low eight bits are stored
         // by the cast above.
         i3 = bs[i5] + i3 - 3;
      }
   }

   /**
    * Sends |delta| press-and-release pairs of pointer events at the current position, using mask
    * bit 8 for a positive delta and bit 16 for a negative one. In RFB these are buttons 4 and 5,
    * which servers commonly treat as wheel steps. For delta -3 it sends six events, with bit 16
    * set, cleared, set, cleared, set, cleared. A delta of zero sends nothing.
    */
   @Override
   public final void sendKeyCode(int delta) throws InterruptedException {
      Point point = this.eventHandler.getPosition();
      boolean positiveDelta = delta > 0;
      int count = Math.abs(delta);

      for(int k = 0; k < count; ++k) {
         if(positiveDelta) {
            this.modifierFlags |= 8;
            this.sendMouseEvent(point);
            this.modifierFlags &= -9;
            this.sendMouseEvent(point);
         } else {
            this.modifierFlags |= 16;
            this.sendMouseEvent(point);
            this.modifierFlags &= -17;
            this.sendMouseEvent(point);
         }
      }
   }

   @Override
   public final boolean isEncrypted() {
      return false;
   }

   /**
    * Records the new desktop size, resizes the viewport to it and makes it the cursor's upper
    * bounds.
    */
   private void setDesktopSize(int width, int height) {
      this.desktopWidth = width;
      this.desktopHeight = height;
      this.viewport.setViewSize(this.desktopWidth, this.desktopHeight);
      CursorBounds bounds = this.eventHandler;
      int boundsX = this.desktopWidth;
      int boundsY = this.desktopHeight;
      bounds.maxX = boundsX;
      bounds.maxY = boundsY;
      // Re-applies the current position so moveTo sees the new maxX and maxY, which matters when
      // the desktop shrinks.
      bounds.moveTo(bounds.x, bounds.y);
   }

   @Override
   public final boolean isTerminated() {
      return false;
   }

   /**
    * The transport must be assigned before the sending thread starts, because the thread fetches
    * it through getTransport for every write. The thread is created before open and started after
    * it. The state is reset so negotiateSecurity begins at the version exchange.
    */
   @Override
   public final void connectSocket() throws RdplibException, IOException, InterruptedException {
      this.transport = this.transportFactory.createChannel(this);
      this.sendingThread = new VncClientEngine.SendingThread();
      this.transport.open();
      this.sendingThread.start();
      this.protocolState = ProtocolState.WAITING_PROTOCOL_VERSION;
   }

   /**
    * Runs once ServerInit has been read. It sets ready, posts an EngineStopTask to the activity,
    * then queues SetEncodings, SetPixelFormat with the agreed pixelFormat, and a full update
    * request, in that order.
    */
   private void sendClientInit() throws InterruptedException {
      this.ready = true;
      this.activity.postRunnable(new EngineStopTask(this));
      GrowableByteBuffer out = new GrowableByteBuffer(128);
      int offset = 0;

      // SetEncodings message, written from its end towards its start
      for(int index = 10; index >= 0; --index) {
         offset += 4;
         out.putIntBigEndian(offset, supportedEncodings[index]);
      }

      // The count 11 sits at message positions 2 and 3 and the type byte 2 at position 0, leaving
      // position 1 as padding. The result is 48 bytes: type, pad, count, and 11 four-byte
      // encodings.
      offset += 2;
      out.putShortBigEndian(offset, 11);
      int length = offset + 2;
      out.ensureCapacity(length);
      out.buffer.put(out.buffer.capacity() - length, (byte)2);
      this.sendBuffer(out, length, length);
      // SetPixelFormat message
      GrowableByteBuffer formatMessage = new GrowableByteBuffer(128);
      // Each field lands at message position 20 minus its offset. bitsPerPixel goes at 4, depth at
      // 5, big-endian at 6 and true-colour at 7. The three maxima go at 8, 10 and 12, the shifts
      // at 14, 15 and 16, and three padding bytes follow. Type 0 sits at position 0, followed by
      // three padding bytes.
      int value = this.pixelFormat.blueShift;
      formatMessage.ensureCapacity(4);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 4, (byte)value);
      value = this.pixelFormat.greenShift;
      formatMessage.ensureCapacity(5);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 5, (byte)value);
      value = this.pixelFormat.redShift;
      formatMessage.ensureCapacity(6);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 6, (byte)value);
      formatMessage.putShortBigEndian(8, this.pixelFormat.blueMax);
      formatMessage.putShortBigEndian(10, this.pixelFormat.greenMax);
      formatMessage.putShortBigEndian(12, this.pixelFormat.redMax);
      value = this.pixelFormat.trueColor?1:0;
      formatMessage.ensureCapacity(13);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 13, (byte)value);
      value = this.pixelFormat.bigEndian?1:0;
      formatMessage.ensureCapacity(14);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 14, (byte)value);
      value = this.pixelFormat.depth;
      formatMessage.ensureCapacity(15);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 15, (byte)value);
      value = this.pixelFormat.bitsPerPixel;
      formatMessage.ensureCapacity(16);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 16, (byte)value);
      formatMessage.ensureCapacity(20);
      formatMessage.buffer.put(formatMessage.buffer.capacity() - 20, (byte)0);
      this.sendBuffer(formatMessage, 20, 20);
      // Non-incremental, so the server first sends the whole desktop.
      this.sendFramebufferUpdateRequest(false);
   }

   /**
    * Builds the 10-byte FramebufferUpdateRequest through VolumeUpdatePdu. Its fields carry the
    * incremental flag, the full desktop width and height, and zero for the remaining two values.
    * sendBuffer then takes the last 10 bytes of the buffer.
    */
   private void sendFramebufferUpdateRequest(boolean incremental) throws InterruptedException {
      VolumeUpdatePdu volume = new VolumeUpdatePdu();
      volume.muted = incremental;
      volume.pitch = this.desktopWidth;
      volume.volume = this.desktopHeight;
      volume.leftVolume = 0;
      volume.rightVolume = 0;
      GrowableByteBuffer out = new GrowableByteBuffer(128);
      volume.encode(out);
      this.sendBuffer(out, 10, 10);
   }

   /**
    * Runs the whole session on the calling thread. Each pass reads protocolState, handles one
    * step, sets the next state and continues; only an exception ends the loop. Reads block on the
    * transport, so in RUNNING the method waits here for each server message.
    */
   @Override
   public final void negotiateSecurity() throws RdplibException, IOException, InterruptedException, InvalidKeyException {
      while(true) {
         switch(this.protocolState) {
            case WAITING_PROTOCOL_VERSION: {
               // The RFB version greeting is exactly 12 bytes: "RFB xxx.yyy" plus a newline.
               String versionString = this.reader.readString(12);
               Matcher matcher = protocolVersionPattern.matcher(versionString);
               if(!matcher.matches() || matcher.groupCount() < 2) {
                  throw new RdplibException("Server responded with invalid protocol version string");
               }

               // Leading zeros are stripped because Integer.decode reads a leading 0 as an octal
               // prefix, so "008" would fail. The pattern keeps the last digit, so "000" still
               // becomes "0".
               int major = Integer.decode(leadingZerosPattern.matcher(matcher.group(1)).replaceFirst(""));
               int minor = Integer.decode(leadingZerosPattern.matcher(matcher.group(2)).replaceFirst(""));
               // Picks the version to speak: below 3 it echoes the server, for major 3 it caps the
               // minor at 8, and above 3 it uses 3.8. For example, "RFB 003.889" gives 3.8, "RFB
               // 003.007" gives 3.7 and "RFB 005.000" gives 3.8.
               if(major < 3) {
                  this.majorVersion = major;
                  this.minorVersion = minor;
               } else if(major == 3) {
                  this.majorVersion = 3;
                  this.minorVersion = Math.min(minor, 8);
               } else {
                  this.majorVersion = 3;
                  this.minorVersion = 8;
               }

               // Both numbers came from three-digit fields or were capped, so %03d keeps the reply
               // at the 12 bytes the check below insists on.
               byte[] versionBytes = String.format("RFB %03d.%03d\n", new Object[]{Integer.valueOf(this.majorVersion), Integer.valueOf(this.minorVersion)}).getBytes("ASCII");
               if(versionBytes.length != 12) {
                  throw new RuntimeException();
               }

               int length = versionBytes.length;
               GrowableByteBuffer out = new GrowableByteBuffer(128);
               out.putBytes(length, versionBytes);
               this.sendBuffer(out, length, versionBytes.length);
               this.protocolState = ProtocolState.WAITING_SECURITY_TYPES;
               continue;
            }
            case WAITING_SECURITY_TYPES:
               // Servers below 3.7 choose the security type themselves and send it as one 32-bit
               // value. Version 3.7 and later send a counted list and let the client choose.
               if((this.majorVersion != 3 || this.minorVersion < 7) && this.majorVersion < 4) {
                  int offeredType;
                  // Zero is the server's failure value here.
                  if((offeredType = this.reader.readInt()) == 0) {
                     throw new RdplibException("Failed to negotiate connection security");
                  }

                  int[] types = supportedSecurityTypes;

                  // securityType stays 0 unless the offered type is 1 or 2, and the check below
                  // turns that case into a failure.
                  for(int index = 0; index < 2; ++index) {
                     if(offeredType == types[index]) {
                        this.securityType = offeredType;
                        break;
                     }
                  }

                  if(this.securityType == 0) {
                     throw new RdplibException("Failed to negotiate connection security");
                  }
               } else {
                  int typeCount;
                  // A count of zero means the server refuses, and a length-prefixed reason string
                  // follows.
                  if((typeCount = this.reader.readByte()) == 0) {
                     int reasonLength = this.reader.readInt();
                     String reason = this.reader.readString(reasonLength);
                     throw new RdplibException("Server refused the connection: " + reason);
                  }

                  byte[] offeredTypes = this.reader.readBytes(typeCount);
                  this.securityType = 0;
                  int[] types = supportedSecurityTypes;

                  // Walks supportedSecurityTypes in order and takes the first one the server
                  // lists, so an offer of {2, 1} still picks type 1. The & 255 treats the offered
                  // bytes as unsigned.
                  for(int index = 0; index < 2; ++index) {
                     int candidate = types[index];

                     for(byte offered : offeredTypes) {
                        if(candidate == (offered & 255)) {
                           this.securityType = candidate;
                           break;
                        }
                     }

                     if(this.securityType != 0) {
                        break;
                     }
                  }

                  if(this.securityType == 0) {
                     throw new RdplibException("Failed to negotiate connection security");
                  }

                  // From 3.7 on, the client confirms its choice with one byte.
                  GrowableByteBuffer out = new GrowableByteBuffer(128);
                  out.putByte(1, this.securityType);
                  this.sendBuffer(out, 1, 1);
               }

               // For type 1, version 3.8 and later still send a SecurityResult, while earlier
               // versions go straight to the shared flag. For type 2, an empty password aborts
               // with an RdplibException carrying an EngineUpdateTask. Otherwise the 16-byte
               // challenge is answered with a 16-byte DES response.
               switch(this.securityType) {
                  case 1:
                     if(this.majorVersion == 3 && this.minorVersion >= 8 || this.majorVersion >= 4) {
                        this.protocolState = ProtocolState.WAITING_SECURITY_RESULT;
                        continue;
                     }

                     this.sendSharedFlag();
                     this.protocolState = ProtocolState.WAITING_SERVER_INIT;
                     continue;
                  case 2: {
                     if(this.password.length() == 0) {
                        throw new RdplibException(new EngineUpdateTask(this));
                     }

                     byte[] response = this.encryptVncPassword(this.reader.readBytes(16));
                     GrowableByteBuffer out = new GrowableByteBuffer(128);
                     out.putBytes(response.length, response);
                     this.sendBuffer(out, response.length, response.length);
                     this.protocolState = ProtocolState.WAITING_SECURITY_RESULT;
                     continue;
                  }
                  default:
                     throw new RuntimeException();
               }
            case WAITING_SECURITY_RESULT:
               // SecurityResult is a 32-bit word: 0 is success and 1 is failure. A failure carries
               // a reason string only when minorVersion is 8 or more.
               switch(this.reader.readInt()) {
                  case 0:
                     this.sendSharedFlag();
                     this.protocolState = ProtocolState.WAITING_SERVER_INIT;
                     continue;
                  case 1:
                     if(this.minorVersion >= 8) {
                        int reasonLength = this.reader.readInt();
                        String reason = this.reader.readString(reasonLength);
                        throw new RdplibException(reason);
                     }

                     throw new RdplibException("Authentication failure");
                  default:
                     throw new RuntimeException();
               }
            case WAITING_SERVER_INIT: {
               // ServerInit holds the width and height, a 16-byte pixel format whose last three
               // bytes are padding, and then a length-prefixed desktop name.
               int width = this.reader.readShort();
               int height = this.reader.readShort();
               this.pixelFormat.bitsPerPixel = this.reader.readByte();
               this.pixelFormat.depth = this.reader.readByte();
               this.pixelFormat.bigEndian = this.reader.readByte() != 0;
               this.pixelFormat.trueColor = this.reader.readByte() != 0;
               this.pixelFormat.redMax = this.reader.readShort();
               this.pixelFormat.greenMax = this.reader.readShort();
               this.pixelFormat.blueMax = this.reader.readShort();
               this.pixelFormat.redShift = this.reader.readByte();
               this.pixelFormat.greenShift = this.reader.readByte();
               this.pixelFormat.blueShift = this.reader.readByte();
               this.reader.skipBytes(3);
               // When the server's bits per pixel differ from the requested value, a fixed format
               // is used instead. 8 keeps the server's maxima and shifts but switches to a
               // palette. 16 is 5-6-5 RGB. 32 uses 8 bits per channel at shifts 16, 8 and 0 with
               // depth 24. The big-endian flag stays as the server sent it.
               if(this.requestedBitsPerPixel != this.pixelFormat.bitsPerPixel) {
                  switch(this.requestedBitsPerPixel) {
                     case 8:
                        this.pixelFormat.trueColor = false;
                        this.pixelFormat.bitsPerPixel = 8;
                        this.pixelFormat.depth = 8;
                        break;
                     case 16:
                        this.pixelFormat.trueColor = true;
                        this.pixelFormat.bitsPerPixel = 16;
                        this.pixelFormat.depth = 16;
                        this.pixelFormat.redMax = 31;
                        this.pixelFormat.greenMax = 63;
                        this.pixelFormat.blueMax = 31;
                        this.pixelFormat.redShift = 11;
                        this.pixelFormat.greenShift = 5;
                        this.pixelFormat.blueShift = 0;
                        break;
                     case 32:
                        this.pixelFormat.trueColor = true;
                        this.pixelFormat.bitsPerPixel = 32;
                        this.pixelFormat.depth = 24;
                        this.pixelFormat.redMax = 255;
                        this.pixelFormat.greenMax = 255;
                        this.pixelFormat.blueMax = 255;
                        this.pixelFormat.redShift = 16;
                        this.pixelFormat.greenShift = 8;
                        this.pixelFormat.blueShift = 0;
                        break;
                     default:
                        throw new RuntimeException();
                  }
               }

               PixelFormat pixelFormat = this.pixelFormat;
               // For 5-6-5, the maxima 31, 63 and 31 give 5, 6 and 5 bits. The adjusts are 11 - 24
               // + 5 = -8, 5 - 16 + 6 = -5 and 0 - 8 + 5 = -3. The masks are 31 << 11 = 0xF800, 63
               // << 5 = 0x07E0 and 31. For the 32-bit format all three adjusts are 0.
               if(pixelFormat.trueColor) {
                  pixelFormat.redBits = 32 - Integer.numberOfLeadingZeros(pixelFormat.redMax);
                  pixelFormat.greenBits = 32 - Integer.numberOfLeadingZeros(pixelFormat.greenMax);
                  pixelFormat.blueBits = 32 - Integer.numberOfLeadingZeros(pixelFormat.blueMax);
                  pixelFormat.redAdjust = pixelFormat.redShift - 24 + pixelFormat.redBits;
                  pixelFormat.greenAdjust = pixelFormat.greenShift - 16 + pixelFormat.greenBits;
                  pixelFormat.blueAdjust = pixelFormat.blueShift - 8 + pixelFormat.blueBits;
                  // Shifting by zero gives the same value, so both branches produce max << shift.
                  if(pixelFormat.redShift == 0) {
                     pixelFormat.redMask = pixelFormat.redMax;
                  } else {
                     pixelFormat.redMask = pixelFormat.redMax << pixelFormat.redShift;
                  }

                  if(pixelFormat.greenShift == 0) {
                     pixelFormat.greenMask = pixelFormat.greenMax;
                  } else {
                     pixelFormat.greenMask = pixelFormat.greenMax << pixelFormat.greenShift;
                  }

                  if(pixelFormat.blueShift == 0) {
                     pixelFormat.blueMask = pixelFormat.blueMax;
                  } else {
                     pixelFormat.blueMask = pixelFormat.blueMax << pixelFormat.blueShift;
                  }

                  // ZRLE pixels shrink to 3 bytes only when pixels are 32 bits, depth is at most
                  // 24 and every channel fits in the low 24 bits; otherwise the packed size equals
                  // the full size. For 8-8-8 at shifts 16, 8 and 0, red reaches 8 + 16 = 24, so
                  // packed pixels are 24 bits.
                  if(pixelFormat.bitsPerPixel != 32 || pixelFormat.depth > 24 || pixelFormat.redBits + pixelFormat.redShift > 24 || pixelFormat.greenBits + pixelFormat.greenShift > 24 || pixelFormat.blueBits + pixelFormat.blueShift > 24) {
                     pixelFormat.packedBitsPerPixel = pixelFormat.bitsPerPixel;
                  } else {
                     pixelFormat.packedBitsPerPixel = 24;
                  }
               } else {
                  pixelFormat.packedBitsPerPixel = pixelFormat.bitsPerPixel;
               }

               // Bits become bytes through >>> 3; for example, 16 bits gives 2 bytes and a packed
               // 24 gives 3.
               pixelFormat.bytesPerPixel = pixelFormat.bitsPerPixel >>> 3;
               pixelFormat.packedBytesPerPixel = pixelFormat.packedBitsPerPixel >>> 3;
               int nameLength = this.reader.readInt();
               this.serverName = this.reader.readString(nameLength);
               // The size is set and the state moved to RUNNING before sendClientInit, so the
               // first update request already carries the desktop size.
               this.setDesktopSize(width, height);
               this.protocolState = ProtocolState.RUNNING;
               this.sendClientInit();
               continue;
            }
            case RUNNING:
               // Server message type: 0 is FramebufferUpdate, 1 SetColourMapEntries, 2 Bell and 3
               // ServerCutText. Any other type throws.
               switch(this.reader.readByte()) {
                  case 0: {
                     // FramebufferUpdate
                     boolean incremental = true;
                     // One-slot holder through which decodeLookup reads a pixel at
                     // offsetHolder[0]. The ZRLE palette code relies on the slot being left past
                     // the last pixel read.
                     int[] offsetHolder = new int[1];
                     this.reader.skipBytes(1);
                     // Skips the padding byte; the rectangle count is a 16-bit value.
                     int rectCount = this.reader.readShort();

                     for(int rect = 0; rect < rectCount; ++rect) {
                        int x = this.reader.readShort();
                        int y = this.reader.readShort();
                        int width = this.reader.readShort();
                        int height = this.reader.readShort();
                        switch(this.reader.readInt()) {
                           case -239:
                              // cursor shape pseudo-encoding
                              if(width != 0 && height != 0) {
                                 if(this.cursorShape == null) {
                                    this.cursorShape = new BitmapPlaneDecoder();
                                 }

                                 this.cursorShape.decode(this.reader, this.pixelFormat, x, y, width, height);
                                 break;
                              }

                              this.cursorShape = null;
                              break;
                           case -232:
                              // pointer position pseudo-encoding
                              if(this.eventHandler.moveTo(x, y)) {
                                 this.viewport.adjustScroll(false);
                              }
                              break;
                           case -223:
                              // desktop size pseudo-encoding
                              this.setDesktopSize(width, height);
                              // A resized desktop needs a full redraw, so the request sent after
                              // this update is non-incremental.
                              incremental = false;
                              break;
                           case 0: {
                              // raw, read in chunks of whole rows
                              int bottom = y + height;
                              int rowsPerChunk;
                              // Rows per chunk are chosen so that a chunk fits the 102400-byte
                              // receive buffer. At width 1920 and 4 bytes per pixel that is 102400
                              // / 7680 = 13 rows. A row wider than the buffer gives 0, which is
                              // raised to 1.
                              if((rowsPerChunk = 102400 / (this.pixelFormat.bytesPerPixel * width)) == 0) {
                                 rowsPerChunk = 1;
                              }

                              int rows;
                              for(; y < bottom; y += rows) {
                                 rows = Math.min(rowsPerChunk, bottom - y);
                                 int length = width * rows * this.pixelFormat.bytesPerPixel;
                                 // consume returns the offset in getArray() where length bytes are
                                 // available, and each chunk is drawn right away.
                                 int offset = this.reader.consume(length);
                                 this.decodeRectangle(this.reader.getArray(), offset, x, y, width, rows, false);
                              }
                              break;
                           }
                           case 1: {
                              // CopyRect
                              int sourceX = this.reader.readShort();
                              int sourceY = this.reader.readShort();
                              this.framebufferSink.copyRect(sourceX, sourceY, x, y, width, height);
                              break;
                           }
                           case 5: {
                              // Hextile, 16x16 tiles
                              int foreground = 0;
                              int background = 0;
                              int bottom = y + height;
                              int right = x + width;
                              // Tiles are at most 16x16, narrower or shorter at the right and
                              // bottom edges. A 40x20 rectangle, for example, has tiles 16, 16 and
                              // 8 wide, in rows 16 and 4 high.
                              if(this.tileBuffer == null || this.tileBuffer.length < 256) {
                                 this.tileBuffer = new int[256];
                              }

                              int[] tile = this.tileBuffer;
                              int tileHeight;
                              for(; y < bottom; y += tileHeight) {
                                 tileHeight = Math.min(16, bottom - y);
                                 int tileWidth;
                                 for(int tileX = x; tileX < right; tileX += tileWidth) {
                                    int pixelCount = (tileWidth = Math.min(16, right - tileX)) * tileHeight;
                                    // Subencoding mask bits: 1 means raw pixels, 2 means a
                                    // background colour follows, 4 a foreground colour, 8
                                    // subrectangles follow, and 16 means each subrectangle has its
                                    // own colour.
                                    int mask = this.reader.readByte();
                                    if(0 != (mask & 1)) {
                                       int length = pixelCount * this.pixelFormat.bytesPerPixel;
                                       int offset = this.reader.consume(length);
                                       this.decodeRectangle(this.reader.getArray(), offset, tileX, y, tileWidth, tileHeight, false);
                                    } else {
                                       if(0 != (mask & 2)) {
                                          offsetHolder[0] = this.reader.consume(this.pixelFormat.bytesPerPixel);
                                          background = this.pixelFormat.decodeLookup(this.reader.getArray(), offsetHolder, false, false);
                                       }

                                       // The tile starts as background, and subrectangles are
                                       // painted over it.
                                       Arrays.fill(tile, 0, pixelCount, background);
                                       if(0 != (mask & 4)) {
                                          offsetHolder[0] = this.reader.consume(this.pixelFormat.bytesPerPixel);
                                          foreground = this.pixelFormat.decodeLookup(this.reader.getArray(), offsetHolder, false, false);
                                       }

                                       if(0 != (mask & 8)) {
                                          boolean coloured = 0 != (mask & 16);
                                          int subrectCount = this.reader.readByte();

                                          for(int subrect = 0; subrect < subrectCount; ++subrect) {
                                             if(coloured) {
                                                offsetHolder[0] = this.reader.consume(this.pixelFormat.bytesPerPixel);
                                                foreground = this.pixelFormat.decodeLookup(this.reader.getArray(), offsetHolder, false, false);
                                             }

                                             int position = this.reader.readByte();
                                             int size = this.reader.readByte();
                                             // The size byte holds width-1 in its high nibble and
                                             // height-1 in its low nibble; the position byte holds
                                             // x high and y low. Position 0x23 and size 0x10 in a
                                             // 16-wide tile give x 2 and y 3. That is start index
                                             // 3 * 16 + 2 = 50 and a 2x1 area.
                                             int subWidth = (size >>> 4 & 15) + 1;
                                             int subHeight = (size & 15) + 1;
                                             int index = (position & 15) * tileWidth + (position >>> 4 & 15);

                                             // The tile is stored row by row with its own width as
                                             // stride, so each subrectangle row starts tileWidth
                                             // entries further on.
                                             for(int row = 0; row < subHeight; ++row) {
                                                Arrays.fill(tile, index, index + subWidth, foreground);
                                                index += tileWidth;
                                             }
                                          }
                                       }

                                       this.framebufferSink.drawPixels(tile, tileX, y, tileWidth, tileHeight);
                                    }
                                 }
                              }
                              break;
                           }
                           case 6: {
                              // zlib-compressed raw
                              int compressedLength = this.reader.readInt();
                              // The rectangle's compressed length limits how much the shared
                              // inflater may read from reader. Chunking then follows the raw case,
                              // but pixels come from decoder.array.
                              this.decoder.remainingInput = compressedLength;
                              int bottom = y + height;
                              int rowsPerChunk;
                              if((rowsPerChunk = 102400 / (this.pixelFormat.bytesPerPixel * width)) == 0) {
                                 rowsPerChunk = 1;
                              }

                              int rows;
                              for(; y < bottom; y += rows) {
                                 rows = Math.min(rowsPerChunk, bottom - y);
                                 int length = width * rows * this.pixelFormat.bytesPerPixel;
                                 int offset = this.decoder.consume(length);
                                 this.decodeRectangle(this.decoder.array, offset, x, y, width, rows, false);
                              }
                              break;
                           }
                           case 7:
                              if(this.cursorDecoder == null) {
                                 // Created once over framebufferSink, then handed the reader and
                                 // pixel format for each encoding-7 rectangle.
                                 this.cursorDecoder = new TightDecoder(this.framebufferSink);
                              }

                              this.cursorDecoder.decode(this.reader, this.pixelFormat, x, y, width, height);
                              break;
                           case 16: {
                              // ZRLE, 64x64 tiles
                              int compressedLength = this.reader.readInt();
                              this.decoder.remainingInput = compressedLength;
                              int bottom = y + height;
                              int right = x + width;
                              if(this.tileBuffer == null || this.tileBuffer.length < 4096) {
                                 this.tileBuffer = new int[4096];
                              }

                              int[] tile = this.tileBuffer;
                              int tileHeight;
                              for(; y < bottom; y += tileHeight) {
                                 tileHeight = Math.min(64, bottom - y);
                                 int tileWidth;
                                 for(int tileX = x; tileX < right; tileX += tileWidth) {
                                    tileWidth = Math.min(64, right - tileX);
                                    int subencodingOffset = this.decoder.consume(1);
                                    int subencoding = this.decoder.array[subencodingOffset] & 255;
                                    // Subencoding 0 means raw packed pixels for the tile, and 1
                                    // means a single colour filling it.
                                    if(subencoding == 0) {
                                       int offset = this.decoder.consume(tileWidth * tileHeight * this.pixelFormat.packedBytesPerPixel);
                                       this.decodeRectangle(this.decoder.array, offset, tileX, y, tileWidth, tileHeight, true);
                                    } else if(subencoding == 1) {
                                       offsetHolder[0] = this.decoder.consume(this.pixelFormat.packedBytesPerPixel);
                                       int color = this.pixelFormat.decodeLookup(this.decoder.array, offsetHolder, true, false);
                                       this.framebufferSink.fillRect(color, tileX, y, tileWidth, tileHeight);
                                    } else if(subencoding <= 16) {
                                       // packed palette
                                       if(this.paletteBuffer == null || this.paletteBuffer.length < subencoding) {
                                          // Palette sizes 2 to 16 come straight from the
                                          // subencoding.
                                          this.paletteBuffer = new int[subencoding];
                                       }

                                       int indexBits;
                                       int bytesPerRow;
                                       // Rows are padded to whole bytes. A 10-wide tile needs (10
                                       // + 7) >>> 3 = 2 bytes per row at 1 bit, 3 bytes at 2 bits
                                       // and 5 bytes at 4 bits.
                                       switch(indexBits = bitsPerIndex[subencoding]) {
                                          case 1:
                                             bytesPerRow = tileWidth + 7 >>> 3;
                                             break;
                                          case 2:
                                             bytesPerRow = tileWidth + 3 >>> 2;
                                             break;
                                          case 4:
                                             bytesPerRow = tileWidth + 1 >>> 1;
                                             break;
                                          default:
                                             throw new RuntimeException();
                                       }

                                       int paletteLength = subencoding * this.pixelFormat.packedBytesPerPixel;
                                       // The palette and the index data are consumed in one call,
                                       // so both lie next to each other in decoder.array. After
                                       // the palette loop, offsetHolder[0] points at the first
                                       // index byte.
                                       offsetHolder[0] = this.decoder.consume(paletteLength + bytesPerRow * tileHeight);
                                       byte[] data = this.decoder.array;

                                       for(int entry = 0; entry < subencoding; ++entry) {
                                          this.paletteBuffer[entry] = this.pixelFormat.decodeLookup(data, offsetHolder, true, false);
                                       }

                                       int dataOffset = offsetHolder[0];
                                       int rowStart = 0;

                                       for(int row = 0; row < tileHeight; ++row) {
                                          int column = 0;

                                          for(int byteIndex = 0; byteIndex < bytesPerRow; ++byteIndex) {
                                             int packed = data[dataOffset + byteIndex] & 255;
                                             switch(indexBits) {
                                                case 1:
                                                   // Indices are taken from the most significant bits
                                                   // first. The column < tileWidth test stops at the
                                                   // row's end, so the padding bits of the last byte
                                                   // are skipped.
                                                   for(int shift = 7; shift >= 0 && column < tileWidth; --shift, ++column) {
                                                      tile[rowStart + column] = this.paletteBuffer[packed >>> shift & 1];
                                                   }
                                                   break;
                                                case 2:
                                                   for(int shift = 6; shift >= 0 && column < tileWidth; shift -= 2, ++column) {
                                                      tile[rowStart + column] = this.paletteBuffer[packed >>> shift & 3];
                                                   }
                                                   break;
                                                case 4:
                                                   for(int shift = 4; shift >= 0 && column < tileWidth; shift -= 4, ++column) {
                                                      tile[rowStart + column] = this.paletteBuffer[packed >>> shift & 15];
                                                   }
                                                   break;
                                                default:
                                                   throw new RuntimeException();
                                             }
                                          }

                                          rowStart += tileWidth;
                                          dataOffset += bytesPerRow;
                                       }

                                       this.framebufferSink.drawPixels(tile, tileX, y, tileWidth, tileHeight);
                                    } else if(subencoding == 128) {
                                       // plain run-length
                                       int pixelCount = tileWidth * tileHeight;
                                       int index = 0;

                                       while(index < pixelCount) {
                                          offsetHolder[0] = this.decoder.consume(this.pixelFormat.packedBytesPerPixel);
                                          int color = this.pixelFormat.decodeLookup(this.decoder.array, offsetHolder, true, false);
                                          // A run is 1 plus the sum of its length bytes,
                                          // continuing while a byte is 255. Bytes 255 and 4 give 1
                                          // + 255 + 4 = 260 pixels.
                                          int runLength = 1;
                                          int lengthByte;
                                          do {
                                             int lengthOffset = this.decoder.consume(1);
                                             lengthByte = this.decoder.array[lengthOffset] & 255;
                                             runLength += lengthByte;
                                          } while(lengthByte == 255);

                                          if(runLength == 1) {
                                             tile[index++] = color;
                                             continue;
                                          }

                                          Arrays.fill(tile, index, index + runLength, color);
                                          index += runLength;
                                       }

                                       this.framebufferSink.drawPixels(tile, tileX, y, tileWidth, tileHeight);
                                    } else {
                                       // palette run-length
                                       if(subencoding < 130) {
                                          throw new RuntimeException();
                                       }

                                       // For subencodings 130 to 255, the low seven bits give the
                                       // palette size, from 2 to 127.
                                       int paletteSize = subencoding & 127;
                                       if(this.paletteBuffer == null || this.paletteBuffer.length < paletteSize) {
                                          this.paletteBuffer = new int[paletteSize];
                                       }

                                       int paletteLength = paletteSize * this.pixelFormat.packedBytesPerPixel;
                                       offsetHolder[0] = this.decoder.consume(paletteLength);

                                       for(int entry = 0; entry < paletteSize; ++entry) {
                                          this.paletteBuffer[entry] = this.pixelFormat.decodeLookup(this.decoder.array, offsetHolder, true, false);
                                       }

                                       int pixelCount = tileWidth * tileHeight;
                                       int index = 0;

                                       while(index < pixelCount) {
                                          int valueOffset = this.decoder.consume(1);
                                          int value = this.decoder.array[valueOffset] & 255;
                                          // With the top bit clear, the value is one pixel of that
                                          // palette index. With it set, value & -129 clears that
                                          // bit to give the index, and a run length follows. The
                                          // bytes 0x83 then 0x02 paint palette[3] for 3 pixels.
                                          if(0 == (value & 128)) {
                                             tile[index++] = this.paletteBuffer[value];
                                             continue;
                                          }

                                          int paletteIndex = value & -129;
                                          int runLength = 1;
                                          int lengthByte;
                                          do {
                                             int lengthOffset = this.decoder.consume(1);
                                             lengthByte = this.decoder.array[lengthOffset] & 255;
                                             runLength += lengthByte;
                                          } while(lengthByte == 255);

                                          Arrays.fill(tile, index, index + runLength, this.paletteBuffer[paletteIndex]);
                                          index += runLength;
                                       }

                                       this.framebufferSink.drawPixels(tile, tileX, y, tileWidth, tileHeight);
                                    }
                                 }
                              }
                              break;
                           }
                           default:
                              throw new RuntimeException();
                        }
                     }

                     // A new request is sent only after the whole update is decoded, so requests
                     // follow updates one for one. It asks only for changes unless the desktop was
                     // resized.
                     this.sendFramebufferUpdateRequest(incremental);
                     continue;
                  }
                  case 1:
                     // The colour map entries are read entirely by pixelFormat.readPalette.
                     this.pixelFormat.readPalette(this.reader);
                     continue;
                  case 2:
                     // The reaction is posted to the activity instead of running on this protocol
                     // thread.
                     this.activity.postRunnable(new VncEngineRunner(this));
                     continue;
                  case 3: {
                     // ServerCutText has three padding bytes, a 32-bit length and the text, which
                     // is posted to the activity in an EngineStringTask.
                     this.reader.skipBytes(3);
                     int textLength = this.reader.readInt();
                     String s = this.reader.readString(textLength);
                     this.activity.postRunnable(new EngineStringTask(this, s));
                     continue;
                  }
                  default:
                     throw new RuntimeException();
               }
            default:
               continue;
         }
      }
   }

   /**
    * Decodes w * h pixels starting at offset into a fresh array, in the row order they have in
    * data, and hands them to the sink. z selects the packed pixel size used by ZRLE. The shared
    * offsetHolder carries the read position from one decodeLookup call to the next.
    */
   private void decodeRectangle(byte[] data, int offset, int x, int y, int w, int h, boolean z) {
      int count;
      int[] pixels = new int[count = w * h];
      int[] offsetHolder = {offset};

      for (int k = 0; k < count; k ++) {
         pixels [k] = this.pixelFormat.decodeLookup(data, offsetHolder, z, false);
      }

      this.framebufferSink.drawPixels(pixels, x, y, w, h);
   }

   /**
    * Builds the VNC Authentication response. The password's UTF-8 bytes are cut or zero-padded to
    * 8, and each byte is bit-mirrored for the DES key. The 16-byte challenge is then encrypted
    * with DES in ECB mode without padding, giving two blocks, 16 bytes. Only the first 8 bytes of
    * a longer password count.
    */
   private byte[] encryptVncPassword(byte[] challenge) throws UnsupportedEncodingException, InvalidKeyException {
      try {
         byte[] bytes = this.password.getBytes("UTF8");
         byte[] keyBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
         int min = Math.min(bytes.length, 8);
         System.arraycopy(bytes, 0, keyBytes, 0, min);
         // VNC authentication uses the key bytes with their bits reversed
         for (int i36 = 0; i36 < min; i36++) {
            byte b = keyBytes[i36];
            keyBytes[i36] = (byte) bitReverseTable[b & 0xff];
         }
         DESKeySpec spec = new DESKeySpec(keyBytes);
         Object o;
         // Each reflective call is wrapped so that, when the invoked method throws, the wrapping
         // exception is replaced by its cause. The call with argument "DES" produces the object o,
         // which is then given the key spec to yield the Key.
         try {
            Object[] os = new Object[] { "DES" };
            o = Class.forName(decodeLookupString(-encodedLookupBytes[20], encodedLookupBytes[33], encodedLookupBytes[54])).getMethod(decodeLookupString(encodedLookupBytes[24], 64, encodedLookupBytes[16]), String.class).invoke(null, os);
         } catch (Throwable e) {
            throw e.getCause();
         }
         Key key;
         try {
            Object[] os = new Object[] { spec };
            Class<?> c = Class.forName(decodeLookupString(-encodedLookupBytes[20], encodedLookupBytes[33], encodedLookupBytes[54]));
            String s = decodeLookupString(encodedLookupBytes[24], encodedLookupBytes[2], lookupSeed);
            Class[] cs = new Class[1];
            int i = -encodedLookupBytes[20];
            cs[0] = Class.forName(decodeLookupString(i, i | 0x48, lookupSeed >>> 2));
            key = (Key) c.getMethod(s, cs).invoke(o, os);
         } catch (Throwable e) {
            throw e.getCause();
         }
         Cipher cipher;
         try {
            Object[] os = new Object[] { "DES/ECB/NoPadding" };
            // The call with "DES/ECB/NoPadding" yields the Cipher. It is initialised with mode 1,
            // the JCE value of Cipher.ENCRYPT_MODE, before the last invocation on it takes the
            // challenge and returns the response bytes.
            cipher = (Cipher) Class.forName(decodeLookupString(-encodedLookupBytes[20], encodedLookupBytes[97] + 1, encodedLookupBytes[17])).getMethod(decodeLookupString(encodedLookupBytes[24], 64, encodedLookupBytes[16]), String.class).invoke(null, os);
         } catch (Throwable e) {
            throw e.getCause();
         }
         cipher.init(1, key);
         try {
            Object[] os = new Object[] { challenge };
            return (byte[]) Class.forName(decodeLookupString(-encodedLookupBytes[20], encodedLookupBytes[97] + 1, encodedLookupBytes[17])).getMethod(decodeLookupString(encodedLookupBytes[54], -encodedLookupBytes[24], encodedLookupBytes[61]), byte[].class).invoke(cipher, os);
         } catch (Throwable e) {
            throw e.getCause();
         }
      } catch (Throwable undeclared) {
         // rethrow lets any Throwable leave this method unchanged, checked or not, even though the
         // signature declares only two checked types.
         throw rethrow(undeclared);
      }
   }

   /**
    * Sends ClientInit, a single byte: 1 asks the server to share the desktop with other clients,
    * and 0 asks for exclusive access.
    */
   private void sendSharedFlag() throws InterruptedException {
      GrowableByteBuffer out = new GrowableByteBuffer(128);
      int flag = this.sharedFlag?1:0;
      out.ensureCapacity(1);
      out.buffer.put(out.buffer.capacity() - 1, (byte)flag);
      this.sendBuffer(out, 1, 1);
   }

   /**
    * Interrupts the sending thread and gives it a null sentinel, so it leaves whether or not it is
    * waiting in take, then joins it. If the caller's thread is interrupted during this, the
    * sequence is repeated until it completes, and the interrupt flag is restored at the end. The
    * channel is closed only after the thread has finished.
    */
   @Override
   public final void onProtocolFinished() {
      if(AppGlobals.debugEnabled) {
         System.out.println("Entering TpktLayer.uninitialize");
      }

      this.sendingThread.interrupt();

      boolean done = false;
      boolean wasInterrupted = false;
      do {
         try {
            VncClientEngine.SendingThread thread = this.sendingThread;
            thread.interrupt();
            thread.messageQueue.put(thread.new QueuedMessage(null));
            thread.join();
            // Messages still queued behind the sentinel are dropped.
            thread.messageQueue.clear();
            done = true;

         } catch (InterruptedException e) {
            wasInterrupted = true;
         }
      } while(!done);

      if(wasInterrupted) {
         Thread.currentThread().interrupt();
      }

      try {
         this.transport.close();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      // With both references cleared, sendBuffer must not be called again until connectSocket has
      // run.
      this.transport = null;
      this.sendingThread = null;
   }

   @Override
   public final void sendText(String text) {
      throw new RuntimeException();
   }

   // Messages are built backwards from the end of the buffer; offset counts from its capacity
   public final void sendBuffer(GrowableByteBuffer out, int offset, int length) throws InterruptedException {
      ((Buffer) out.buffer).position(out.buffer.capacity() - offset);
      ((Buffer) out.buffer).limit(out.buffer.position() + length);
      // Position and limit select the slice from capacity - offset through length bytes, so only
      // that part is written. The queued message holds this same ByteBuffer object, so the caller
      // must not change it afterwards. The queue is unbounded, so put waits only when interrupted.
      VncClientEngine.SendingThread thread = this.sendingThread;
      ByteBuffer buffer2 = out.buffer;
      thread.messageQueue.put(thread.new QueuedMessage(buffer2));
   }

   /**
    * KeyEvent, 8 bytes: type 4 at position 0, the down flag at 1, two padding bytes, and the
    * 32-bit keysym at 4 to 7.
    */
   public final void sendKeyEvent(int key, boolean down) throws InterruptedException {
      GrowableByteBuffer out = new GrowableByteBuffer(128);
      out.putIntBigEndian(4, key);
      int flag = down?1:0;
      out.ensureCapacity(7);
      out.buffer.put(out.buffer.capacity() - 7, (byte)flag);
      out.ensureCapacity(8);
      out.buffer.put(out.buffer.capacity() - 8, (byte)4);
      this.sendBuffer(out, 8, 8);
   }

   /**
    * Printable Latin-1 values 32 to 126 and 160 to 255 are sent unchanged as keysyms. Values above
    * 255 get bit 0x01000000 set, the X11 form of a Unicode keysym, so U+20AC becomes 0x010020AC.
    * Control characters and 127 to 159 throw. Each key goes out as a press followed by a release.
    */
   public final void sendKeyPress(int key) throws InterruptedException {
      if((key < 32 || key > 126) && (key < 160 || key > 255)) {
         if(key <= 255) {
            throw new RuntimeException();
         }

         key |= 16777216;
      }

      this.sendKeyEvent(key, true);
      this.sendKeyEvent(key, false);
   }

   /**
    * PointerEvent, 6 bytes: type 5, the current button mask, then x and y as 16-bit values. The
    * server sees a change to modifierFlags only once such an event is sent.
    */
   @Override
   public final void sendMouseEvent(Point point) throws InterruptedException {
      int x = point.x;
      int y = point.y;
      GrowableByteBuffer out = new GrowableByteBuffer(128);
      out.putShortBigEndian(2, y);
      out.putShortBigEndian(4, x);
      int flags = this.modifierFlags;
      out.ensureCapacity(5);
      out.buffer.put(out.buffer.capacity() - 5, (byte)flags);
      out.ensureCapacity(6);
      out.buffer.put(out.buffer.capacity() - 6, (byte)5);
      this.sendBuffer(out, 6, 6);
   }

   /**
    * Sets or clears mask bit 1, which is button 1 in RFB. It then sends a pointer event at the
    * current position so the server sees the change.
    */
   @Override
   public final void setCursorVisible(boolean visible) throws InterruptedException {
      if(visible) {
         this.modifierFlags |= 1;
      } else {
         this.modifierFlags &= -2;
      }

      this.sendMouseEvent(this.eventHandler.getPosition());
   }

   /**
    * Sets or clears mask bit 2, then sends a pointer event at the current position so the change
    * reaches the server.
    */
   @Override
   public final void setCompression(boolean compression) throws InterruptedException {
      if(compression) {
         this.modifierFlags |= 2;
      } else {
         this.modifierFlags &= -3;
      }

      this.sendMouseEvent(this.eventHandler.getPosition());
   }

   /**
    * Sets or clears mask bit 4, then sends a pointer event at the current position so the change
    * reaches the server.
    */
   @Override
   public final void setNetworkEnabled(boolean enabled) throws InterruptedException {
      if(enabled) {
         this.modifierFlags |= 4;
      } else {
         this.modifierFlags &= -5;
      }

      this.sendMouseEvent(this.eventHandler.getPosition());
   }

   /**
    * Returns null when no certificate manager was given.
    */
   @Override
   public final CertificateManager.CertificateError getCertificateError() {
      return this.certificateCheck != null?this.certificateCheck.lastError:null;
   }

   @Override
   public final void login(String domain, String userName, String password) {
      throw new RuntimeException();
   }

   /**
    * Stores name as the password that the type-2 security step encrypts; no server name is kept.
    */
   @Override
   public final void setServerName(String name) {
      this.password = name;
   }

   /**
    * Shows the connecting progress and starts the protocol thread only when it is not already
    * running; otherwise it does nothing.
    */
   @Override
   public final void disconnect() {
      if(!this.running) {
         this.activity.showConnectingProgress();
         this.startProtocolThread();
      }

   }

   @Override
   public final void setUp() {
      throw new RuntimeException();
   }

   @Override
   public final void cleanup() {
      throw new RuntimeException();
   }

   @Override
   public final boolean isActive() {
      return false;
   }

   /**
    * Static accessors used by the nested classes and other callers to reach private state.
    */
   public static VncMessageSender getEventHandler(VncClientEngine engine) {
      return engine.eventCallbacks;
   }

   public static RdpChannel getTransport(VncClientEngine engine) {
      return engine.transport;
   }

   public static SessionActivity getSessionActivity(VncClientEngine engine) {
      return engine.activity;
   }

   /**
    * Clears ready and always returns false.
    */
   public static boolean clearPendingFlag(VncClientEngine engine) {
      engine.ready = false;
      return false;
   }

   public static SessionActivity getSessionActivityRef(VncClientEngine engine) {
      return engine.activity;
   }

   public static SessionActivity getSessionActivityCopy(VncClientEngine engine) {
      return engine.activity;
   }

   /**
    * The transport is not created here, so reader has no source until connectSocket runs. The
    * engine registers itself with eventCallbacks through a new EngineRef.
    */
   public VncClientEngine(NetworkAddress[] addresses, int requestedBitsPerPixel, ChannelFactory channelFactory, String password, CertificateManager certificateCheck, SessionActivity activity, boolean sharedFlag, VncMessageSender eventCallbacks) {
      super(addresses, activity);
      this.protocolState = ProtocolState.WAITING_PROTOCOL_VERSION;
      this.requestedBitsPerPixel = requestedBitsPerPixel;
      this.password = password;
      this.sharedFlag = sharedFlag;
      this.transportFactory = channelFactory;
      this.certificateCheck = certificateCheck;
      this.reader = new VncClientEngine.ReceiveBuffer(this);
      this.decoder = new InflatingStream(this.reader);
      this.asciiEncoder = Charset.forName("ASCII").newEncoder();
      this.eventCallbacks = eventCallbacks;
      this.eventCallbacks.engineRef = new VncMessageSender.EngineRef(this);
   }

   /**
    * The cast to T is erased, so thrown leaves unchanged while the compiler treats it as a
    * declared type. The RuntimeException return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {

      // Each set bit n of the index sets bit 7 - n of the entry. For index 6, bits 1 and 2 map to
      // 64 and 32, giving 96 (0x60).
      for (int i = 0; i < 255; i ++) {
         bitReverseTable[i] = 0;
         bitReverseTable[i] |= (0 != (i & 0b10000000)) ? 1 : 0;
         bitReverseTable[i] |= (0 != (i & 0b01000000)) ? 2 : 0;
         bitReverseTable[i] |= (0 != (i & 0b00100000)) ? 4 : 0;
         bitReverseTable[i] |= (0 != (i & 0b00010000)) ? 8 : 0;
         bitReverseTable[i] |= (0 != (i & 0b00001000)) ? 16 : 0;
         bitReverseTable[i] |= (0 != (i & 0b00000100)) ? 32 : 0;
         bitReverseTable[i] |= (0 != (i & 0b00000010)) ? 64 : 0;
         bitReverseTable[i] |= (0 != (i & 0b00000001)) ? 128 : 0;
      }

   }

   static {
      // The '.' in the version pattern matches any character. leadingZerosPattern removes leading
      // zeros but never the last digit.
      protocolVersionPattern = Pattern.compile("RFB (\\d\\d\\d).(\\d\\d\\d)\n");
      leadingZerosPattern = Pattern.compile("^0+(?!$)");
      supportedSecurityTypes = new int[]{1, 2};
      supportedEncodings = new int[]{1, 16, 7, 6, 5, 0, -251, 25, -232, -223, -239};
   }

   /**
    * Writes queued buffers to the transport one at a time, in queue order, so messages from
    * several threads go out whole and in sequence. A message with a null buffer, an interrupt or
    * an IOException ends the thread, and an IOException is passed to reportException.
    */
   final class SendingThread extends Thread {
      LinkedBlockingQueue<QueuedMessage> messageQueue = new LinkedBlockingQueue<>();
      private VncClientEngine owner;

      SendingThread() {
         super("VNC Sending Thread");
         this.owner = VncClientEngine.this;
      }

      @Override
      public final void run() {
         try {
            // interrupted() clears the flag; take still throws if an interrupt arrives while it
            // waits.
            while(!interrupted()) {
               ByteBuffer buffer = this.messageQueue.take().buffer;
               if(buffer == null) {
                  break;
               }

               VncClientEngine.getTransport(this.owner).write(buffer);
            }
         } catch (IOException e) {
            this.owner.reportException(e);
         } catch (InterruptedException e) {
            if(AppGlobals.debugEnabled) {
               e.printStackTrace(System.out);
            }
         }
      }

      /**
       * Queue entry; a null buffer is the stop sentinel.
       */
      final class QueuedMessage {
         private VncClientEngine.SendingThread owner;
         public final ByteBuffer buffer;
         public QueuedMessage(ByteBuffer buffer) {
            this.owner = SendingThread.this;
            this.buffer = buffer;
         }
      }
   }

   // Receives from the transport: its read fills the buffer
   static final class ReceiveBuffer extends ByteStreamReader {
      private final VncClientEngine owner;

      ReceiveBuffer(VncClientEngine owner) {
         // Holds 102400 bytes, the same size the raw and zlib chunking divides by.
         super(102400);
         this.owner = owner;
      }

      /**
       * A single read may bring fewer bytes than needed, so it keeps reading from the transport
       * until the buffer position reaches count.
       */
      @Override
      protected final void fill(int count) throws IOException, InterruptedException {
         do {
            VncClientEngine.getTransport(this.owner).read(this.buffer);
         } while(this.buffer.position() < count);
      }
   }

   /**
    * Handshake order: version, security types, security result, server init, then RUNNING for the
    * rest of the session. Type 1 on versions before 3.8 skips the security result.
    */
   enum ProtocolState {
      WAITING_PROTOCOL_VERSION, WAITING_SECURITY_TYPES, WAITING_SECURITY_RESULT, WAITING_SERVER_INIT, RUNNING;
   }
}
