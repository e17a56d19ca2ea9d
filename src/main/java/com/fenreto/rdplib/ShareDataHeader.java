/*
 * Holds a share data header's fields and converts them between the wire and Java ints. Extract
 * reads the twelve bytes after the share control header forward from a received buffer. Apply
 * writes the same twelve bytes backwards into a SendingBuffer from an end-relative offset. Both
 * use the layout shareId, pad1, streamId, length, pduType2, compressedType, compressedLength.
 */
package com.fenreto.rdplib;

///////////////////////////////////////////////////////////////////////
//         Share Data Header Structure
//         ----------------------
//         TS_SHAREDATAHEADER
//                 TS_SHARECONTROLHEADER:
//                         pduVersion
//                         Length
//                         pduType
//                         PDUSource
//         shareID
//         pad1
//         streamID
//         Length
//         PDUType2
//         compressedType
//         compressedLength
///////////////////////////////////////////////////////////////////////
public class ShareDataHeader
{
	TsShareControlHeader shareControlHeader = new TsShareControlHeader();
	public int shareId = 0;
	public int streamId = STREAM_UNDEFINED;
	public int uncompressedLength = 0;
	public int pduType2 = 0;
	public int compressedType = 0;
	public int compressedLength = 0;

	public static final int STREAM_UNDEFINED = 0x00;
	public static final int STREAM_LOW = 0x01;
	public static final int STREAM_MED = 0x02;
	public static final int STREAM_HI = 0X04;

	public static final int PDUTYPE2_UPDATE = 2;
	public static final int PDUTYPE2_CONTROL = 20;
	public static final int PDUTYPE2_INPUT = 28;
	public static final int PDUTYPE2_POINTER = 27;
	public static final int PDUTYPE2_SYNCHRONIZE = 31;
	public static final int PDUTYPE2_REFRESH_RECT = 33;
	public static final int PDUTYPE2_PLAY_SOUND = 34;
	public static final int PDUTYPE2_SUPPRESS_OUTPUT = 35;
	public static final int PDUTYPE2_SHUTDOWN_REQUEST = 36;
	public static final int PDUTYPE2_SHUTDOWN_DENIED = 37;
	public static final int PDUTYPE2_SAVE_SESSION_INFO = 38;
	public static final int PDUTYPE2_FONTLIST = 39;
	public static final int PDUTYPE2_FONTMAP = 40;
	public static final int PDUTYPE2_SET_KEYBOARD_INDICATORS = 41;
	public static final int PDUTYPE2_BITMAPCACHE_PERSISTENT_LIST = 43;
	public static final int PDUTYPE2_BITMAPCACHE_ERROR_PDU = 44;
	public static final int PDUTYPE2_SET_KEYBOARD_IME_STATUS = 45;
	public static final int PDUTYPE2_OFFSCRCACHE_ERROR_PDU = 46;
	public static final int PDUTYPE2_SET_ERROR_INFO_PDU = 47;
	public static final int PDUTYPE2_DRAWNINEGRID_ERROR_PDU = 48;
	public static final int PDUTYPE2_DRAWGDIPLUS_ERROR_PDU = 49;
	public static final int PDUTYPE2_ARC_STATUS_PDU = 50;

	/**
	 * The compression types fit in the low two bits, below flag bits 0x20, 0x40 and 0x80, so a
	 * type and its flags can share one byte.
	 */
	public static final int PACKET_COMPR_TYPE_8K = 0x0000;
	public static final int PACKET_COMPR_TYPE_64K = 0X0001;
	public static final int PACKET_COMPR_TYPE_RDP6 = 0X0002;
	public static final int PACKET_COMPR_TYPE_RDP62 = 0X0003;
	public static final int PACKET_COMPRESSED = 0X0020;
	public static final int PACKET_AT_FRONT = 0X0040;
	public static final int PACKET_FLUSHED = 0X0080;

	/**
	 * Returns offset + 12, the end-relative index of the header's first byte; length is the byte
	 * count already written behind this header.
	 */
	public int Apply( SendingBuffer buffer, int offset, int length ) throws RdplibException
	{
		int new_offset = offset;
		{
// We must adjust the offset, because we have to go backwards
			new_offset += 2;
			buffer.set16LsbFirst( new_offset, compressedLength );
			new_offset += 1;
			buffer.set8( new_offset, compressedType );
			new_offset += 1;
			buffer.set8( new_offset, pduType2 );
			new_offset += 2;
			// At this point new_offset - offset is 6, so the length field holds length + 4; for
			// example, length 20 stores 24.
			buffer.set16LsbFirst( new_offset, ( new_offset - offset ) + length - 2 );
			new_offset += 1;
			buffer.set8( new_offset, streamId );
			// Skips pad1 without writing it, then moves 4 more bytes so that the 32-bit shareId
			// ends where pad1 begins.
			new_offset += 1 + 4;
			buffer.set32LsbFirst( new_offset, shareId );
		}
		return new_offset;
	}

	public int Extract( ReceivingBuffer buffer, int offset ) throws RdplibException
	{
		int new_offset = offset;
		shareId = buffer.get32LsbFirst(new_offset);
		new_offset += 4 + 1; //Advance past shareId and past pad1
		streamId = buffer.get8(new_offset);
		++new_offset;
		uncompressedLength = buffer.get16LsbFirst(new_offset);
		new_offset += 2;
		pduType2 = buffer.get8(new_offset);
		++new_offset;
		compressedType = buffer.get8(new_offset);
		++new_offset;
		compressedLength = buffer.get16LsbFirst(new_offset);
		new_offset += 2;
		// Consumes 12 bytes in total; uncompressedLength is kept exactly as read, with no
		// adjustment.
		return new_offset;
	}
}
