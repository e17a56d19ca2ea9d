/*
 * Dispatches device I/O requests from a file-system virtual channel to per-file objects and sends
 * back one response per request. Subclasses supply the device type, name, extra announce data and
 * a factory for RdpFile objects. processIoRequest parses the request body for the major function
 * (and, for directory control, the minor function), then calls a matching private handler. The
 * handler looks up the target file in the shared id-to-file map. A create request is what puts a
 * file into that map, and a close request takes it out. Every handler replies with the status it
 * got, except when that status is STATUS_PENDING.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Device {
	/**
	 * Device type codes; a subclass returns one of them from getType, and getDeviceAnnounce copies
	 * it into the announce.
	 */
	public static final int RDPDR_DTYP_SERIAL = 0x00000001;
	public static final int RDPDR_DTYP_PARALLEL = 0x00000002;
	public static final int RDPDR_DTYP_PRINT = 0x00000004;
	public static final int RDPDR_DTYP_FILESYSTEM = 0x00000008;
	public static final int RDPDR_DTYP_SMARTCARD = 0x00000020;
	
	/**
	 * Completion status values passed to the channel with each response. A handler that gets
	 * STATUS_PENDING back sends nothing.
	 */
	public static final int STATUS_PENDING = 0x00000103;
	public static final int STATUS_NOTIFY_ENUM_DIR = 0x0000010C;
	public static final int STATUS_SUCCESS = 0x00000000;
	public static final int STATUS_CANCELLED = 0xC0000120;
	public static final int STATUS_CANNOT_DELETE = 0xC0000121;
	public static final int STATUS_ACCESS_DENIED = 0xC0000022;
	public static final int STATUS_DISK_FULL = 0xC000007F;
	public static final int STATUS_FILE_IS_A_DIRECTORY = 0xC00000BA;
	public static final int STATUS_DIRECTORY_NOT_EMPTY = 0xC0000101;
	public static final int STATUS_NOT_SUPPORTED = 0xC00000BB;
	public static final int STATUS_NOT_IMPLEMENTED = 0xC0000002;
	public static final int STATUS_OBJECT_NAME_COLLISION = 0xC0000035;
	public static final int STATUS_NO_SUCH_FILE = 0xC000000F;
	public static final int STATUS_INVALID_HANDLE = 0xC0000008;
	public static final int STATUS_INVALID_PARAMETER = 0xC000000D;
	public static final int STATUS_UNSUCCESSFUL = 0XC0000001;
	public static final int STATUS_NO_MORE_FILES = 0x80000006;
	public static final int STATUS_INVALID_DEVICE_REQUEST = 0xC0000010;
	public static final int STATUS_DEVICE_PAPER_EMPTY = 0x8000000E;
	public static final int STATUS_DEVICE_OFF_LINE = 0x80000010;
	public static final int STATUS_DEVICE_POWERED_OFF = 0x8000000F;
	public static final int STATUS_DEVICE_BUSY = 0x80000011;	
	/**
	 * Open files keyed by the id given out in the create response. Every request other than create
	 * and close finds its file here, and an unknown id gives STATUS_UNSUCCESSFUL.
	 */
	private Map<Integer, RdpFile> mFiles = new HashMap<Integer, RdpFile>();
	/**
	 * Next id to give out. It starts at 0, which is skipped, so the first file gets id 1.
	 */
	private int mNextFileId;
	
	protected abstract int getType();

	protected abstract String getName();
	
	/**
	 * Device-specific bytes for the announce; empty unless a subclass overrides it.
	 */
	protected byte[] getData() {
		return new byte[0];
	}
	
	/**
	 * Closes every open file and empties the map. mNextFileId is not reset, so ids given out after
	 * a reset keep counting up from where they were.
	 */
	public void reset() {
		for (RdpFile f : mFiles.values()) {
			f.close();
		}
		mFiles.clear();
	}

	/**
	 * Builds the announce from the subclass hooks and leaves mDeviceId at its default value.
	 */
	protected DeviceAnnounce getDeviceAnnounce() {
		DeviceAnnounce da = new DeviceAnnounce();
		da.mDeviceType = getType();
		da.mPreferredDosName = getName();
		da.mDeviceData = getData();
		return da;
	}
	
	/**
	 * offset points at the request-specific parameters that follow the common I/O header. Each
	 * case parses its own request type from there and hands it to the overload of process that
	 * takes that type.
	 */
	public void processIoRequest(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, ReceivingBuffer buffer, int offset) throws IOException, RdplibException, InterruptedException {
		int paramOffset = offset;
		
		switch (deviceIoRequest.mMajorFunction) {
		case 0: // IRP_MJ_CREATE
		{
			DeviceCreateRequest deviceCreateRequest = new DeviceCreateRequest();
			deviceCreateRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceCreateRequest);
			break;
		}
		case 2: // IRP_MJ_CLOSE
		{						
			processDeviceCloseRequest(fileSystemVirtualChannel, deviceIoRequest);
			break;
		}
		case 3: // IRP_MJ_READ
		{
			DeviceReadRequest deviceReadRequest = new DeviceReadRequest();
			deviceReadRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceReadRequest);
			break;
		}
		case 4: // IRP_MJ_WRITE
		{	
			WriteRequest deviceWriteRequest = new WriteRequest();
			// Unlike the other parsers, the write parser's return value is used: it is the offset
			// where the payload bytes begin, and the payload is read in place from the raw receive
			// array.
			paramOffset = deviceWriteRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceWriteRequest, buffer.getArray(), paramOffset);
			break;
		}
		case 14: // IRP_MJ_DEVICE_CONTROL
		{
			DeviceControlRequest deviceControlRequest = new DeviceControlRequest();
			deviceControlRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceControlRequest);
			break;
		}
		case 10: // IRP_MJ_QUERY_VOLUME_INFORMATION
		{
			QueryVolumeInformationRequest deviceQueryVolumeInformationRequest = new QueryVolumeInformationRequest();
			deviceQueryVolumeInformationRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceQueryVolumeInformationRequest);
			break;
		}
		case 11: // IRP_MJ_SET_VOLUME_INFORMATION
		{
			SetVolumeInformationRequest deviceSetVolumeInformationRequest = new SetVolumeInformationRequest();
			deviceSetVolumeInformationRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceSetVolumeInformationRequest);
			break;
		}
		case 5: // IRP_MJ_QUERY_INFORMATION
		{
			QueryInformationRequest deviceQueryInformationRequest = new QueryInformationRequest();
			deviceQueryInformationRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceQueryInformationRequest);
			break;
		}
		case 6: // IRP_MJ_SET_INFORMATION
		{
			SetInformationRequest deviceQueryInformationRequest = new SetInformationRequest();
			deviceQueryInformationRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, deviceQueryInformationRequest);
			break;
		}
		case 12: // IRP_MJ_DIRECTORY_CONTROL
		{
			// Directory control needs the minor function as well, to tell a directory query apart
			// from a change-notification request.
			switch(deviceIoRequest.mMinorFunction) {
			case 1: // IRP_MN_QUERY_DIRECTORY
			{
				QueryDirectoryRequest deviceQueryDirectoryRequest = new QueryDirectoryRequest();
				deviceQueryDirectoryRequest.parse(buffer, paramOffset);
				
				process(fileSystemVirtualChannel, deviceIoRequest, deviceQueryDirectoryRequest);
				break;
			}
			case 2: // IRP_MN_NOTIFY_CHANGE_DIRECTORY
			{
				NotifyChangeDirectoryRequest deviceNotifyChangeDirectoryRequest = new NotifyChangeDirectoryRequest();
				deviceNotifyChangeDirectoryRequest.parse(buffer, paramOffset);
				
				process(fileSystemVirtualChannel, deviceIoRequest, deviceNotifyChangeDirectoryRequest);
				break;
			}
			default:
			{
				// Unknown minor functions still get a bare IoResponse with STATUS_UNSUCCESSFUL, so
				// the completion id is answered.
				System.err.println("Unsupported IO Request with major " + deviceIoRequest.mMajorFunction + ", minor " + deviceIoRequest.mMinorFunction);
				
				IoResponse ioResponse = new IoResponse();
				fileSystemVirtualChannel.send(ioResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, STATUS_UNSUCCESSFUL);
				break;
			}
			}
			break;
		}
		case 17: // IRP_MJ_LOCK_CONTROL
		{
			LockControlRequest lockControlRequest = new LockControlRequest();
			lockControlRequest.parse(buffer, paramOffset);
			
			process(fileSystemVirtualChannel, deviceIoRequest, lockControlRequest);
			break;
		}			
		default:
			// Same fallback for unknown major functions: log it to stderr and reply with
			// STATUS_UNSUCCESSFUL.
			System.err.println("Unsupported IO Request with major " + deviceIoRequest.mMajorFunction);
			
			IoResponse ioResponse = new IoResponse();
			fileSystemVirtualChannel.send(ioResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, STATUS_UNSUCCESSFUL);
			break;
		}
	}

	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, DeviceCreateRequest deviceCreateRequest) throws IOException, RdplibException, InterruptedException {
		// A new file object is made for every create request, and it is added to the map only when
		// create returns STATUS_SUCCESS.
		RdpFile pv = createFileObject();
		int ret = pv.create(deviceCreateRequest);
		int fid = 0;
		if (ret == STATUS_SUCCESS) {			
			// Makes sure id 0 is never handed out. Id 0 is what a failed create reports, and this
			// check also applies if the counter ever wraps round to 0.
			if (mNextFileId == 0) {
				mNextFileId = 1;
			}
			fid = mNextFileId;
			mNextFileId++;
			mFiles.put(fid, pv);
		}
		// On failure the response carries file id 0, along with the status that create returned.
		DeviceCreateResponse deviceCreateResponse = new DeviceCreateResponse();
		deviceCreateResponse.mFileId = fid;
		fileSystemVirtualChannel.send(deviceCreateResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
	}

	protected abstract RdpFile createFileObject();

	private void processDeviceCloseRequest(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest) throws IOException, RdplibException, InterruptedException {
		int ret = STATUS_SUCCESS;
		// Removing the entry before closing it means a second close of the same id finds nothing
		// and gets STATUS_UNSUCCESSFUL.
		RdpFile pv = mFiles.remove(deviceIoRequest.mFileId);
		if (pv != null) {
			pv.close();
		} else {
			ret = STATUS_UNSUCCESSFUL;    
		}

		DeviceCloseResponse devicecloseResponse = new DeviceCloseResponse();
		fileSystemVirtualChannel.send(devicecloseResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
	}

	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, DeviceReadRequest deviceReadRequest) throws IOException, RdplibException, InterruptedException {
		int length = deviceReadRequest.mLength;
		// The upper bound keeps length + 54 from overflowing an int. Any length outside 0 to
		// Integer.MAX_VALUE - 54 is replaced by 0 and answered with STATUS_INVALID_PARAMETER.
		boolean validLength = length >= 0 && length <= Integer.MAX_VALUE - 54;
		if (!validLength) {
			length = 0;
		}
		// The buffer has room for 54 bytes of response fields plus the data. For example, a
		// request for 100 bytes allocates 154, and read copies the file data to capacity - 100.
		SendingBuffer buffer = SendingBuffer.allocate(length + 54);

		int paramOffset = 0;
		// One-element array that read uses to report how many bytes it actually produced.
		int[] lengthRead = new int[1];
		int ret;
		if (validLength) {
			ret = read(deviceIoRequest.mFileId, deviceReadRequest.mOffset, length, buffer.getArray(), buffer.getCapacity() - length, lengthRead);
		} else {
			ret = STATUS_INVALID_PARAMETER;
		}
		// Offsets into this buffer count back from its end: the data occupies the last length
		// bytes, so the response fields are applied starting at offset length.
		paramOffset += length;
		if (ret != STATUS_PENDING) {

			int offsetBeforeReadResponse = paramOffset;
			// The amount sent is the size of the fields ReadResponse added plus lengthRead[0].
			// With 100 bytes requested but only 40 read, the send covers the header and 40 data
			// bytes.
			paramOffset = ReadResponse.apply(buffer, paramOffset, lengthRead[0]);
			fileSystemVirtualChannel.send(buffer, paramOffset, paramOffset - offsetBeforeReadResponse + lengthRead[0], deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}

	/**
	 * Returns the file's own status, or STATUS_UNSUCCESSFUL when fileId is not open. The file
	 * writes the data into buffer starting at offset.
	 */
	private int read(int fileId, long mOffset, int mLength,
			byte[] buffer, int offset, int[] lengthRead) {
		int ret;
		RdpFile pv = mFiles.get(fileId);			
		if (pv != null) {
			ret = pv.read(mOffset, mLength, buffer, offset, lengthRead);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		return ret;
	}


	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, WriteRequest writeRequest, byte[] buffer, int offset) throws IOException, RdplibException, InterruptedException {

		// buffer is the whole receive array, and offset is where the payload starts, as returned
		// by WriteRequest.parse.
		int ret = write(deviceIoRequest.mFileId, writeRequest.mOffset, writeRequest.mLength, buffer, offset);
		if (ret != STATUS_PENDING) {
			WriteResponse deviceWriteResponse = new WriteResponse();
			
			// The response reports the length from the request, not a count returned by the file.
			deviceWriteResponse.mLength = writeRequest.mLength;
			
			fileSystemVirtualChannel.send(deviceWriteResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}

	/**
	 * Public entry point used by process: it forwards to the open file, or returns
	 * STATUS_UNSUCCESSFUL for an unknown fileId.
	 */
	public int write(int fileId, long mOffset, int mLength,
			byte[] buffer, int offset) {
		int ret;
		RdpFile pv = mFiles.get(fileId);			
		if (pv != null) {
			ret = pv.write(mOffset, mLength, buffer, offset);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		return ret;
	}
	
	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, DeviceControlRequest deviceControlRequest) throws IOException, RdplibException, InterruptedException {
		DeviceControlResponse deviceControlResponse = new DeviceControlResponse();
		int ret;
		// The file is only looked up, not asked to handle the control request. An open file gets
		// STATUS_INVALID_PARAMETER, an unknown id gets STATUS_UNSUCCESSFUL, and the response is
		// sent with no output buffer.
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			ret = STATUS_INVALID_PARAMETER;
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceControlResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}

	/**
	 * The handlers from here on follow the same pattern. They look up the file, let it fill in the
	 * response object and return a status, use STATUS_UNSUCCESSFUL for an unknown id, and send
	 * unless the status is STATUS_PENDING.
	 */
	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, QueryVolumeInformationRequest queryVolumeInformationRequest) throws IOException, RdplibException, InterruptedException {
		QueryVolumeInformationResponse deviceQueryVolumeInformationResponse = new QueryVolumeInformationResponse();
		int ret;
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			ret = pv.process(queryVolumeInformationRequest, deviceQueryVolumeInformationResponse);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceQueryVolumeInformationResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}

	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, SetVolumeInformationRequest setVolumeInformationRequest) throws IOException, RdplibException, InterruptedException {
		SetVolumeInformationResponse deviceSetVolumeInformationResponse = new SetVolumeInformationResponse();
		// The response length is copied from the request before the file handles it, so it is the
		// same whatever the outcome.
		deviceSetVolumeInformationResponse.mLength = setVolumeInformationRequest.mLength;
		int ret;
		
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			ret = pv.process(setVolumeInformationRequest);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceSetVolumeInformationResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}
	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, QueryInformationRequest queryIformationRequest) throws IOException, RdplibException, InterruptedException {
		QueryInformationResponse deviceQueryInformationResponse = new QueryInformationResponse();
		int ret;
		
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			ret = pv.process(queryIformationRequest, deviceQueryInformationResponse);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceQueryInformationResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
		
	}

	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, SetInformationRequest setInformationRequest) throws IOException, RdplibException, InterruptedException {
		SetInformationResponse deviceQueryInformationResponse = new SetInformationResponse();
		// As with set-volume, the length in the reply echoes the request.
		deviceQueryInformationResponse.mLength = setInformationRequest.mLength;
		
		int ret;
		
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			ret = pv.process(setInformationRequest);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceQueryInformationResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}

	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, QueryDirectoryRequest queryDirectoryRequest) throws IOException, RdplibException, InterruptedException {
		QueryDirectoryResponse deviceQueryDirectoryResponse = new QueryDirectoryResponse();
		int ret;
		
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			ret = pv.process(queryDirectoryRequest, deviceQueryDirectoryResponse);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceQueryDirectoryResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}

	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, NotifyChangeDirectoryRequest notifyChangeDirectoryRequest) throws IOException, RdplibException, InterruptedException {
		NotifyChangeDirectoryResponse deviceNotifyChangeDirectoryResponse = new NotifyChangeDirectoryResponse();
		
		int ret;
		
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			// The file fills in the notification response. If it returns STATUS_PENDING, nothing
			// is sent from here.
			ret = pv.process(notifyChangeDirectoryRequest, deviceNotifyChangeDirectoryResponse);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceNotifyChangeDirectoryResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}	
	
	private void process(FileSystemVirtualChannel fileSystemVirtualChannel, DeviceIoRequest deviceIoRequest, LockControlRequest lockControlRequest) throws IOException, RdplibException, InterruptedException {
		LockControlResponse deviceLockCohtrolResponse = new LockControlResponse();
		
		int ret;
		
		RdpFile pv = mFiles.get(deviceIoRequest.mFileId);			
		if (pv != null) {
			// Lock requests carry no response data, so only the status the file returns reaches
			// the client.
			ret = pv.process(lockControlRequest);
		} else {
			ret = STATUS_UNSUCCESSFUL;
		}
		
		if (ret != STATUS_PENDING) {
			fileSystemVirtualChannel.send(deviceLockCohtrolResponse, deviceIoRequest.mDeviceId, deviceIoRequest.mCompletionId, ret);
		}
	}	
	
}
