/*
 * Writes and reads the general capability set. The offset is advanced by a field's size before
 * that field is set, so apply returns offset+20, the same 20 bytes parse consumes. parse fills
 * extraFlags, the OS types and the two support flags, and beProcessed hands the result to
 * RdpLayer.
 */
package com.fenreto.rdplib;

/**
 * <p>General Capability Set defined in TS_GENERAL_CAPABILITYSET.</p>
 */
public class GeneralCapabilityData extends CapabilityData
{

  public static final int AUTORECONNECT_SUPPORTED = 0x0008;
  
  public static final int NO_BITMAP_COMPRESSION_HDR = 0x0400;
  
  public static final int LONG_CREDENTIALS_SUPPORTED = 0x0004;

  // Indicates that the client supports FastPath Output
  public static final int FASTPATH_OUTPUT_SUPPORTED = 0x0001;
  
  public int extraFlags = 0;  
  public int osMinorType = 0;
  public int osMajorType = 0;
    
  public static final int ENC_SALTED_CHECKSUM = 0x0010;
  
  /**
   * True if the server supports refresh rect.
   */
  public boolean mRefreshRectSupport = false;
  
  public static final int  OSMAJORTYPE_UNSPECIFIED = 0x0000;
  public static final int  OSMAJORTYPE_WINDOWS = 0x0001;
  public static final int  OSMAJORTYPE_OS2 = 0x0002;
  public static final int  OSMAJORTYPE_MACINTOSH = 0x0003;
  public static final int  OSMAJORTYPE_UNIX = 0x0004;
  public static final int  OSMINORTYPE_UNSPECIFIED = 0x0000;
  public static final int  OSMINORTYPE_WINDOWS_31X = 0x0001;
  public static final int  SHADOW_COMPRESSION_LEVEL = 0x02;
  
  public static final int TS_CAPS_PROTOCOLVERSION = 0x0200;
  
  static final   public int TS_OSMINORTYPE_WINDOWS_95  = 0x0002;
  static final   public int TS_OSMINORTYPE_OS2_V21 = 0x0004;
  static final   public int TS_OSMINORTYPE_POWER_PC  = 0x0005;
  static final   public int TS_OSMINORTYPE_MACINTOSH   = 0x0006;
  
  public static final int TS_OSMINORTYPE_WINDOWS_NT = 0x0003;
  public static final int TS_OSMINORTYPE_NATIVE_XSERVER = 0x0007;
  public static final int TS_OSMINORTYPE_PSEUDO_XSERVER = 0x0008;

  /**
   * True if the server supports suppress output.
   */
  public boolean mSuppressOutputSupport = false;

  @Override
  public int getType()
  {
    // Capability set type code for this general set.
    return 1;
  }
  
  /**
   * Fields are written in the reverse of the order parse reads them: the two one-byte support
   * flags first, then the zeroed 16-bit fields, extraFlags, the protocol version, and finally
   * osMinorType and osMajorType.
   */
  @Override
  public int apply(SendingBuffer buffer,int offset)
  {
    int new_offset = offset;

    new_offset++;
    buffer.set8(new_offset, 0);
    new_offset++;
    buffer.set8(new_offset, 0);
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, 0);
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, 0);
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, 0);
    // Extra Flags
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, extraFlags);        
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, 0);        
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, 0);        
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, TS_CAPS_PROTOCOLVERSION);
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, osMinorType);
    new_offset += 2;
    buffer.set16LsbFirst(new_offset, osMajorType);

    return new_offset;
  }

  @Override
  public int parse(ReceivingBuffer buffer, int offset, int length) throws RdplibException
  {
    int new_offset = offset;
    
    osMajorType = buffer.get16LsbFirst(new_offset);
    new_offset += 2;
    osMinorType = buffer.get16LsbFirst(new_offset);
    new_offset += 2;
    int protocolVersion = buffer.get16LsbFirst(new_offset);
    new_offset += 2;
    
    // Any version other than 0x0200 aborts parsing with an exception.
    if (TS_CAPS_PROTOCOLVERSION != protocolVersion)
    {
      throw new RdplibException("Incorrect General Capability Set protocol version:" + protocolVersion);
    }
    
    //pad2octetsA
    new_offset += 2;
    //generalCompressionTypes
    new_offset += 2;
    //extraFlags
    extraFlags = buffer.get16LsbFirst(new_offset);
    new_offset += 2;
    //updateCapabilityFlags
    new_offset += 2;
    //remoteUnshareFlags
    new_offset += 2;
    //generalCompressionLevel
    new_offset += 2;
    
    //refreshRectSupport
    mRefreshRectSupport = (0!=buffer.get8(new_offset));
    new_offset++;
    
    //suppressOutputSupport
    mSuppressOutputSupport = (0!=buffer.get8(new_offset));
    new_offset++;    
    
    return new_offset;
  }
  
  public void beProcessed(RdpLayer rdpLayer) {
    rdpLayer.processServerCapabilityData(this);
  }
}
