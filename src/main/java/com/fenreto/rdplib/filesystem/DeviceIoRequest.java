/*
 * Holds the common header of a device I/O request received on the file-system channel. parse reads
 * five little-endian 32-bit fields, and beProcessed passes the request, a buffer and an offset to
 * the channel's process method. This class is only read, never written: apply throws.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;

/*
 * Device I/O request
 */
public class DeviceIoRequest extends FileSystemMessage {
	public int mDeviceId;
	/**
	 * Starts at 1 and keeps that value until parse overwrites it.
	 */
	public int mFileId = 1;
	public int mCompletionId;
	public int mMajorFunction;
	public int mMinorFunction;
	
	
	/**
	 * Named codes for the major function field; the IRP_MN values below name minor functions.
	 */
	public static final int IRP_MJ_CREATE = 0x00000000;
	public static final int IRP_MJ_CLOSE = 0x00000002;
	public static final int IRP_MJ_READ = 0x00000003;
	public static final int IRP_MJ_WRITE = 0x00000004;
	public static final int IRP_MJ_QUERY_INFORMATION = 0x00000005;
	public static final int IRP_MJ_SET_INFORMATION = 0x00000006;
	public static final int IRP_MJ_QUERY_VOLUME_INFORMATION = 0x0000000A;
	public static final int IRP_MJ_SET_VOLUME_INFORMATION = 0x0000000B;
	public static final int IRP_MJ_DIRECTORY_CONTROL = 0x0000000C;
	public static final int IRP_MJ_DEVICE_CONTROL = 0x0000000E;
	public static final int IRP_MJ_LOCK_CONTROL = 0x00000011;
	
	public static final int IRP_MN_QUERY_DIRECTORY = 0x00000001;
	public static final int IRP_MN_NOTIFY_CHANGE_DIRECTORY = 0x00000002;

	@Override
	public int getComponentId() {
		return 17522;
	}

	@Override
	public int getPacketId() {
		return 18770;
	}

	/**
	 * Reads 20 bytes in the order device, file, completion, major, minor; from offset 0 it returns
	 * 20.
	 */
	@Override
	public int parse(ReceivingBuffer buffer, int newOffset) {
		mDeviceId = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mFileId = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mCompletionId = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mMajorFunction = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mMinorFunction = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		return newOffset;
	}

	@Override
	public int apply(SendingBuffer buffer, int newOffset) {
		throw new RuntimeException();
	}

	/**
	 * Double dispatch: the call selects the channel's process overload for this request type.
	 */
	@Override
	public void beProcessed(FileSystemVirtualChannel producer, ReceivingBuffer buffer, int offset)
			throws RdplibException, IOException, InterruptedException {
		producer.process(this, buffer, offset);
		
	}

}
