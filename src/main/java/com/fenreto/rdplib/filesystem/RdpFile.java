/*
 * Defines the operations a redirected file object must answer, each returning an NT status code.
 * Set requests are dispatched back to the file: the request's data object receives this file
 * through beProcessed and its status is returned. A delete-pending request goes to
 * setDeletePending before any data is looked at. Both dispatchers return
 * STATUS_INVALID_DEVICE_REQUEST when there is nothing to apply.
 */
package com.fenreto.rdplib.filesystem;

public abstract class RdpFile {
	
	/**
	 * pBytesRead is a one-element array that receives the number of bytes actually read.
	 */
	public abstract int read(long offsetToReadFrom, int bytesToRead, byte[] data, int offset, int[] pBytesRead);
	public abstract int write(long offsetToWriteTo, int bytesToWrite, byte[] data, int offset);
	public abstract void close();
	public abstract int create(DeviceCreateRequest deviceCreateRequest);
	public abstract int process(QueryInformationRequest queryInformationRequest, QueryInformationResponse queryInformationResponse);
	public abstract int process(LockControlRequest lockControlRequest);
	public abstract int process(QueryDirectoryRequest queryDirectoryRequest, QueryDirectoryResponse queryDirectoryResponse);
	public abstract int process(NotifyChangeDirectoryRequest notifyChangeDirectoryRequest, NotifyChangeDirectoryResponse notifyChangeDirectoryResponse);
	public abstract int process(QueryVolumeInformationRequest queryVolumeInformationRequest, QueryVolumeInformationResponse queryVolumeInformationResponse);
	public int process(SetVolumeInformationRequest setVolumeInformationRequest) { 
		if(setVolumeInformationRequest.mData != null) {
			return setVolumeInformationRequest.mData.beProcessed(this); 
		}
		else {
			return 0xC0000010; // STATUS_INVALID_DEVICE_REQUEST
		}
	}
	public int process(SetInformationRequest setInformationRequest) {
		// The delete flag wins even when mData is also set.
		if (setInformationRequest.mDeletePending) {
			return setDeletePending();
		}
		else if (setInformationRequest.mData != null) {
			return (setInformationRequest.mData.beProcessed(this));
		}
		return 0xC0000010; // STATUS_INVALID_DEVICE_REQUEST
	}
	public abstract int set(FileRenameInformation fileRenameInformation);
	public abstract int set(FileBasicInformation fileBasicInformation);
	public abstract int set(FileAllocationInformation fileAllocationInformation);
	public abstract int set(FileEndOfFileInformation fileEndOfFileInformation);
	public abstract int setDeletePending();

}
