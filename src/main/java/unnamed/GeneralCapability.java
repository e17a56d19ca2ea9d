/*
 * Encodes, decodes and applies the general capability set. encode writes its fields backwards from
 * the end of a GrowableByteBuffer and returns the new offset, counted from that end. decode reads
 * the same 20-byte layout forward, rejects any protocol version other than 512, and keeps the OS
 * version, the extra flags and two trailing boolean bytes. process copies the decoded values into
 * RdpLayer.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

public final class GeneralCapability extends LayerHandler2 {

	/**
	 * Public so it can be set before encode; its bits are the EXTRA_FLAG_ constants.
	 */
	public int     protocolFlags = 0x00000000;
	private int     osMajor = 0x00000000;
	private int     osMinor = 0x00000000;
	private boolean suppressOutput = false;
	private boolean refreshRect = false;
	
	/**
	 * General Capability data types
	 */
	public static final int CAPSTYPE_GENERAL = 1;
	
	@Override
	public final int getType() {
		return CAPSTYPE_GENERAL;
	}
	
	/**
	 * General Capability packet flags. These flags are used to define protocol
	 * capabilities not covered elsewhere.<br>
	 */
	static final int EXTRA_FLAG_FAST_PATH_OUTPUT_SUPPORTED = 0x0001;
	static final int EXTRA_FLAG_ENABLE_SUPPRESS_OUTPUT = 0x0002;
	static final int EXTRA_FLAG_LONG_CREDENTIALS_SUPPORTED = 0x0004;
	static final int EXTRA_FLAG_MOUSEPOINTER_FLAGS = 0x0008;
	static final int EXTRA_FLAG_ENABLE_DESKTOP_COMPOSITION = 0x0010;
	
	@Override
	public final int encode(GrowableByteBuffer buffer, int offset) {
		
		// The buffer is filled from its end, so fields are written in reverse order.
		offset += 1;
		// Each step first raises offset and then writes at that distance from the end, so osMinor,
		// written last, ends up first. Two bytes plus nine shorts make 20 bytes, and the method
		// returns offset + 20.
		buffer.ensureCapacity(offset);
		buffer.buffer.put(buffer.buffer.capacity() - offset, (byte) 0);	
		offset += 1;
		buffer.ensureCapacity(offset);
		buffer.buffer.put(buffer.buffer.capacity() - offset, (byte) 0);
		
		offset += 2;
		buffer.putShortLittleEndian(offset, 0);
		offset += 2;
		buffer.putShortLittleEndian(offset, 0);
		offset += 2;
		buffer.putShortLittleEndian(offset, 0);
		offset += 2;
		buffer.putShortLittleEndian(offset, protocolFlags);
		offset += 2;
		buffer.putShortLittleEndian(offset, 0);
		offset += 2;
		buffer.putShortLittleEndian(offset, 0);
		offset += 2;
		buffer.putShortLittleEndian(offset, 512);
		offset += 2;
		buffer.putShortLittleEndian(offset, osMajor);
		offset += 2;
		buffer.putShortLittleEndian(offset, osMinor);
		return offset;
	}
	
	@Override
	public final int decode(ReceivingBuffer reader, int offset, int length)
			throws RdplibException {
		int protocolVersion;
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		osMinor = reader.buffer.getShort(offset) & 0xFFFF;
		offset += 2;
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		osMajor = reader.buffer.getShort(offset) & 0xFFFF;
		offset += 2;
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		 protocolVersion = reader.buffer.getShort(offset) & 0xFFFF;
		// A version other than 512 aborts decoding with RdplibException.
		if (512 != protocolVersion) {
			throw new RdplibException("Incorrect General Capability Set protocol version:" + protocolVersion);
		}
		offset += 2;
		// skip two fields this client ignores
		offset += 2;
		offset += 2;
		
		reader.buffer.order(ByteOrder.LITTLE_ENDIAN);
		protocolFlags = reader.buffer.getShort(offset) & 0xFFFF;
		offset += 2;
		// skip three fields this client ignores
		offset += 2;
		offset += 2;
		offset += 2;
		// Any nonzero byte counts as true.
		suppressOutput = (reader.buffer.get(offset) & 0xFF) != 0;offset++;
		refreshRect = (reader.buffer.get(offset) & 0xFF) != 0;offset++;
		return offset;
	}

	@Override
	public final void process(RdpLayer layer) {
		layer.suppressOutput = suppressOutput;
		// The one decoded suppressOutput value sets both layer fields.
		layer.suppressDisplay = suppressOutput;
		layer.fastPathOutputSupported = (0 != (protocolFlags & EXTRA_FLAG_FAST_PATH_OUTPUT_SUPPORTED));
		layer.bitmapCache = (0 != (protocolFlags & EXTRA_FLAG_ENABLE_SUPPRESS_OUTPUT));
		layer.bitmapCompression = (0 != (protocolFlags & EXTRA_FLAG_LONG_CREDENTIALS_SUPPORTED));
		layer.sendMouseMotion = (0 != (protocolFlags & EXTRA_FLAG_MOUSEPOINTER_FLAGS));
		layer.useDesktopComposition = (0 != (protocolFlags & EXTRA_FLAG_ENABLE_DESKTOP_COMPOSITION));
		// These two fields are cleared after being derived from the flags, so the flag bits have
		// no lasting effect on them.
		layer.bitmapCache = false;
		layer.useDesktopComposition = false;
	}

}
