/*
 * Serves redirected disk requests against a local directory tree: every client path is appended to
 * a root path and checked for ".." components before use. create opens or makes the file or
 * directory and picks a RandomAccessFile mode from the requested access; read, write and close
 * depend on that handle and on mFile, so create must come first and close last. Directory queries
 * walk a filtered listing one entry per call, keeping the cursor in fields between calls.
 * Information queries build reply objects from java.io.File metadata with timestamps converted to
 * Windows filetime, and deletion is deferred to close through two flags.
 */
package com.fenreto.rdplib.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class RdpDiskFile extends RdpFile {
	/**
	 * Reported to the client as the maximum length of one file name component.
	 */
	public static final int MAX_FAT32_FILENAME_SIZE = 255;
	/**
	 * Joined to each client path by plain concatenation; no separator is inserted between them.
	 */
	private final String mRootPath;
	/**
	 * Open only for a non-directory created with read or write access; while it is null, read and
	 * write return STATUS_INVALID_DEVICE_REQUEST.
	 */
	private RandomAccessFile mRandomAccessFile;
	protected File mFile;
	/**
	 * Taken from the create options; close deletes the file, or the directory if empty, when this
	 * or mDeletePending is true.
	 */
	boolean mDeleteOnClose;
	/**
	 * Set by setDeletePending once its checks pass, and reported back in the standard information
	 * reply.
	 */
	boolean mDeletePending;
	
	/**
	 * Listing built by the last query that carried a path, consumed one entry per call through
	 * mFileListIndex.
	 */
	private File[] mListOfFiles;
	private int mFileListIndex;
	
	public RdpDiskFile(String RootPath) {
		mRootPath = RootPath;
	}
	

	@Override
	public int create(DeviceCreateRequest deviceCreateRequest) {
		mFile = new File(mRootPath + deviceCreateRequest.mPath);
		// A path with any ".." component is refused so a request cannot reach outside the root
		// directory.
		if (hasParentReference(deviceCreateRequest.mPath)) {
			return RdpCommonUtils.STATUS_ACCESS_DENIED;
		}
		boolean pathExists;
		boolean shouldBeDirectory;
		boolean readAccessRequired = false;
		boolean writeAccesRequired = false;
		
		// Requests carrying either of these create option bits are rejected before the file system
		// is touched.
		if ((deviceCreateRequest.mCreateOptions & 0x2000) != 0
				|| (deviceCreateRequest.mCreateOptions & 0x100000) != 0 ) {
			return 0xC000000D; // STATUS_INVALID_PARAMETER
		}

		// An existing directory is always opened as a directory; otherwise the FILE_DIRECTORY_FILE
		// option decides below.
		pathExists = mFile.exists();
		if(pathExists && mFile.isDirectory()) {
			shouldBeDirectory = true;
		}
		else
		{
			shouldBeDirectory = false;
		}
		if (shouldBeDirectory && (deviceCreateRequest.mCreateOptions & RdpCommonUtils.FILE_NON_DIRECTORY_FILE) != 0) {
			return RdpCommonUtils.STATUS_FILE_IS_A_DIRECTORY;
		}
		if(shouldBeDirectory || (deviceCreateRequest.mCreateOptions & RdpCommonUtils.FILE_DIRECTORY_FILE) != 0) {
			shouldBeDirectory = true;
		}
		mDeleteOnClose = (deviceCreateRequest.mCreateOptions & RdpCommonUtils.FILE_DELETE_ON_CLOSE) != 0;
		// Delete-on-close of an existing path that cannot be written is refused now instead of
		// failing at close.
		if (mDeleteOnClose && pathExists && !mFile.canWrite()) {
			return RdpCommonUtils.STATUS_CANNOT_DELETE;
		}
		// doActionNeeded marks that the path must be created, after any deletion; a disposition
		// not listed leaves it false and simply opens what exists.
		boolean doActionNeeded = false;
		switch(deviceCreateRequest.mCreateDisposition) {
		case RdpCommonUtils.FILE_SUPERSEDE:
			if(pathExists) {
				mFile.delete();
			}
			doActionNeeded = true;
			break;
		case RdpCommonUtils.FILE_OPEN:
			if(!pathExists) {
				return 0xC000000F; // STATUS_NO_SUCH_FILE
			}
			break;
		case RdpCommonUtils.FILE_CREATE:
			if(pathExists) {
				return RdpCommonUtils.STATUS_OBJECT_NAME_COLLISION;
			}
			doActionNeeded = true;
			break;
		// Creates only when missing: a missing path with FILE_OPEN_IF is created, an existing one
		// is just opened.
		case RdpCommonUtils.FILE_OPEN_IF:
			if(!pathExists) {
				doActionNeeded = true;
			}
			break;
		case RdpCommonUtils.FILE_OVERWRITE:
			if(!pathExists) {
				return 0xC000000F; // STATUS_NO_SUCH_FILE
			}
		   // Note, fall through to following cases and delete file	
		case RdpCommonUtils.FILE_OVERWRITE_IF:
			// Reached from FILE_OVERWRITE and directly; an existing path is deleted so it is
			// created empty below.
			if(pathExists) {
				mFile.delete();
			}
			doActionNeeded = true;
			break;
		}
		
		
		// Directories get no RandomAccessFile, so read and write on them return
		// STATUS_INVALID_DEVICE_REQUEST.
		if(shouldBeDirectory) {
			if(doActionNeeded) {
				// mkdir creates only the last level; a missing parent or any other failure is
				// reported as STATUS_ACCESS_DENIED.
				if(!mFile.mkdir()) {
					return RdpCommonUtils.STATUS_ACCESS_DENIED;
				}
			}
		}
		else {
			if(doActionNeeded) {
				try {
					// The boolean result is ignored, so an already existing file is not an error;
					// only an IOException maps to STATUS_NO_SUCH_FILE.
					mFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return 0xC000000F; // STATUS_NO_SUCH_FILE
				}
			}
			
			// GENERIC_ALL counts as both read and write access.
			if ((deviceCreateRequest.mDesiredAccess & RdpCommonUtils.GENERIC_ALL) != 0 ||
					(deviceCreateRequest.mDesiredAccess & RdpCommonUtils.GENERIC_READ) !=0 ||
					(deviceCreateRequest.mDesiredAccess & 0x1) != 0) { // FILE_READ_DATA
				readAccessRequired = true;
			}
			if ((deviceCreateRequest.mDesiredAccess & RdpCommonUtils.GENERIC_ALL) != 0 ||
					(deviceCreateRequest.mDesiredAccess & RdpCommonUtils.GENERIC_WRITE) !=0 ||
					(deviceCreateRequest.mDesiredAccess & RdpCommonUtils.FILE_WRITE_DATA) != 0 ||
					(deviceCreateRequest.mDesiredAccess & RdpCommonUtils.FILE_APPEND_DATA) != 0) {
				writeAccesRequired = true;
			}
			
			// Without read or write access no handle is opened, and later reads and writes fail.
			if(readAccessRequired || writeAccesRequired) {
				// RandomAccessFile has no write-only mode, so "r" is always included;
				// GENERIC_WRITE with FILE_WRITE_THROUGH yields "rws", plain GENERIC_READ yields
				// "r".
				String accessString = "r";
				if(writeAccesRequired) {
					// Checked before opening so an unwritable file is reported as access denied
					// rather than as a missing file.
					if(!mFile.canWrite()) {
						return RdpCommonUtils.STATUS_ACCESS_DENIED;
					}
					accessString += "w";
					if((deviceCreateRequest.mCreateOptions & RdpCommonUtils.FILE_WRITE_THROUGH) != 0 ||
						(deviceCreateRequest.mCreateOptions & RdpCommonUtils.FILE_NO_INTERMEDIATE_BUFFERING) != 0) {
						// "s" makes each update of content and metadata go to the storage device
						// synchronously.
						accessString += "s";
					}
				}
				try {
					mRandomAccessFile = new RandomAccessFile(mFile, accessString);
				} catch (FileNotFoundException e) {
					return 0xC000000F; // STATUS_NO_SUCH_FILE
				}
			}
		}
		return RdpCommonUtils.STATUS_SUCCESS;
	}

	@Override
	public void close() {
		// Deletion requested at create or through setDeletePending takes effect only here.
		if(mFile.isDirectory()) {
			if(mDeleteOnClose || mDeletePending) {
				// only an empty directory is removed
				if(mFile.list().length == 0) {
					mFile.delete();
				}
			} 
		}
		else { // file
			// The handle is closed before the file is deleted so it is no longer held open.
			if(mRandomAccessFile != null) {
				try {
					mRandomAccessFile.close();
					mRandomAccessFile = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(mDeleteOnClose || mDeletePending) {
				mFile.delete();
			}
		}
		// Other methods dereference mFile, so no call may follow close.
		mFile = null;
	}

	@Override
	public int process(LockControlRequest lockControlRequest) { 
		return RdpCommonUtils.STATUS_SUCCESS;
	}
	
	// Converts a file name glob of the last path component into an anchored regular expression
	private static String convertGlobToRegex(String glob)
	{
		// Backslashes become slashes so only the text after the last separator is kept; a lone
		// separator gives the empty pattern "^$".
		String tempPattern = glob.replace('\\', '/');
		int lastIndex = tempPattern.lastIndexOf('/');
		if(lastIndex >= 0) {
			if(tempPattern.length() == 1) {
				tempPattern = "";
			} else {
				tempPattern = tempPattern.substring(lastIndex+1);
			}
		}
		
		// Metacharacters are escaped first, and "." must be escaped before "*" becomes ".*" or the
		// added dot would be escaped too; "\dir\*.txt" becomes "*.txt", then "*\.txt", then
		// "^.*\.txt$".
		tempPattern = tempPattern.replace("[", "\\[");
		tempPattern = tempPattern.replace("]", "\\]");
		tempPattern = tempPattern.replace("^", "\\^");
		tempPattern = tempPattern.replace("$", "\\$");
		tempPattern = tempPattern.replace(".", "\\.");
		tempPattern = tempPattern.replace("|", "\\|");
		tempPattern = tempPattern.replace("+", "\\+");
		tempPattern = tempPattern.replace("(", "\\(");
		tempPattern = tempPattern.replace(")", "\\)");
		tempPattern = tempPattern.replace("{", "\\{");
		tempPattern = tempPattern.replace("}", "\\}");
		tempPattern = tempPattern.replace("*", ".*");
		// "?" matches exactly one character.
		tempPattern = tempPattern.replace('?', '.');
		return "^" + tempPattern + "$";
	}
	
	// Paths are relative to the root folder and may not refer to a parent folder
	private static boolean hasParentReference(String path) {
		if (path == null) {
			return false;
		}
		// Splits on both separators; "\a\..\b" has a ".." component and is refused, while "\a..b"
		// is not.
		for (String component : path.split("[/\\\\]")) {
			if (component.equals("..")) {
				return true;
			}
		}
		return false;
	}

	private static long convertJavaFiletimeToWindowsFiletime(long javaFileTime) {
		// Adds the millisecond offset between the two epochs, then scales by 10000 because
		// filetime counts 100-nanosecond units; Java time 0 becomes 116444736000000000.
		return (javaFileTime + 11644473600000L) * 10000L;
	}

	private static long convertWindowsFiletimeToJavaFiletime(long windowsFileTime) {
		// Inverse of the conversion above; integer division drops sub-millisecond ticks, so
		// 116444736000012345 maps to 1.
		return (windowsFileTime / 10000L) - 11644473600000L;
	}

	
	@Override
	public int process(QueryDirectoryRequest queryDirectoryRequest, QueryDirectoryResponse queryDirectoryResponse) {
		int ntStatus = RdpCommonUtils.STATUS_SUCCESS;
		// Only the initial query carries a path; it rebuilds the listing and resets the cursor,
		// while follow-up queries continue from mFileListIndex.
		if(queryDirectoryRequest.mPath != null) {
			final String pattern = convertGlobToRegex(queryDirectoryRequest.mPath);
			
			// listFiles returns null when mFile is not a directory or cannot be listed, which
			// leads to STATUS_NO_MORE_FILES below.
			mListOfFiles = mFile.listFiles(new FilenameFilter() {  
				@Override
				public boolean accept(File file, String filename) { return filename.matches(pattern); }
			});
			
			mFileListIndex = 0;
		}
		// Each call returns at most one entry; with three matches the fourth call returns
		// STATUS_NO_MORE_FILES.
		if(mListOfFiles == null || mFileListIndex >= mListOfFiles.length) {
			ntStatus = RdpCommonUtils.STATUS_NO_MORE_FILES;
		}
		else {
			// The cursor advances before the class is checked, so an unsupported class still
			// consumes an entry.
			File subFile = mListOfFiles[mFileListIndex++];
			switch(queryDirectoryRequest.mFsInformationClass) {
			case RdpCommonUtils.FileDirectoryInformation:
				FileDirectoryInformation fileDirectoryInformation = new FileDirectoryInformation();
				// File exposes only the modification time, so it fills all four timestamps;
				// allocation size is reported equal to the length.
				long localFileTime = convertJavaFiletimeToWindowsFiletime(subFile.lastModified());
				fileDirectoryInformation.mNextEntryOffset = 0;
				fileDirectoryInformation.mFileIndex = 0;
				fileDirectoryInformation.mCreationTime = localFileTime;
				fileDirectoryInformation.mLastAccessTime = localFileTime;
				fileDirectoryInformation.mLastWriteTime = localFileTime;
				fileDirectoryInformation.mChangeTime = localFileTime;
				fileDirectoryInformation.mEndOfFile = subFile.length();
				fileDirectoryInformation.mAllocationSize = fileDirectoryInformation.mEndOfFile; 
				fileDirectoryInformation.mFileAttributes = getAttributes(subFile);
				fileDirectoryInformation.mFileName = subFile.getName();
					
				queryDirectoryResponse.mFileInformation = fileDirectoryInformation;
				break;
			case RdpCommonUtils.FileFullDirectoryInformation:
				FileFullDirectoryInformation fileFullDirectoryInformation = new FileFullDirectoryInformation();
				localFileTime = convertJavaFiletimeToWindowsFiletime(subFile.lastModified());
				fileFullDirectoryInformation.mNextEntryOffset = 0;
				fileFullDirectoryInformation.mFileIndex = 0;
				fileFullDirectoryInformation.mCreationTime = localFileTime; 
				fileFullDirectoryInformation.mLastAccessTime = localFileTime; 
				fileFullDirectoryInformation.mLastWriteTime = localFileTime; 
				fileFullDirectoryInformation.mChangeTime = localFileTime;
				fileFullDirectoryInformation.mEndOfFile = subFile.length();
				fileFullDirectoryInformation.mAllocationSize = fileFullDirectoryInformation.mEndOfFile;
				fileFullDirectoryInformation.mFileAttributes = getAttributes(subFile);
				// No extended attributes are reported here.
				fileFullDirectoryInformation.mEaSize = 0;
				fileFullDirectoryInformation.mFileName = subFile.getName();

				queryDirectoryResponse.mFileInformation = fileFullDirectoryInformation;
				break;
			case RdpCommonUtils.FileBothDirectoryInformation:
				FileBothDirectoryInformation fileBothDirectoryInformation = new FileBothDirectoryInformation();
				localFileTime = convertJavaFiletimeToWindowsFiletime(subFile.lastModified());
				fileBothDirectoryInformation.mNextEntryOffset = 0;
				fileBothDirectoryInformation.mFileIndex = 0;
				fileBothDirectoryInformation.mCreationTime = localFileTime; 
				fileBothDirectoryInformation.mLastAccessTime = localFileTime; 
				fileBothDirectoryInformation.mLastWriteTime = localFileTime; 
				fileBothDirectoryInformation.mChangeTime = localFileTime;
				fileBothDirectoryInformation.mEndOfFile = subFile.length();
				fileBothDirectoryInformation.mAllocationSize = fileBothDirectoryInformation.mEndOfFile;
				fileBothDirectoryInformation.mFileAttributes = getAttributes(subFile);
				fileBothDirectoryInformation.mEaSize = 0;
				// No short name is reported.
				fileBothDirectoryInformation.mShortName = null;
				fileBothDirectoryInformation.mFileName = subFile.getName();

				queryDirectoryResponse.mFileInformation = fileBothDirectoryInformation;
				break;
			case RdpCommonUtils.FileNamesInformation:
				// The names-only class needs no metadata lookup.
				FileNamesInformation fileNamesInformation = new FileNamesInformation();
				fileNamesInformation.mNextEntryOffset = 0;
				fileNamesInformation.mFileIndex = 0;
				fileNamesInformation.mFileName = subFile.getName();

				queryDirectoryResponse.mFileInformation = fileNamesInformation;
				break;
			default:
				ntStatus = 0xC000000D; // STATUS_INVALID_PARAMETER
				break;
			}
		}
		return ntStatus;
	}

	@Override
	public int process(NotifyChangeDirectoryRequest notifyChangeDirectoryRequest, NotifyChangeDirectoryResponse notifyChangeDirectoryResponse) {
		// No response is filled and STATUS_PENDING is always returned.
		return RdpCommonUtils.STATUS_PENDING;
	}

	@Override
	public int process(QueryVolumeInformationRequest queryVolumeInformationRequest, QueryVolumeInformationResponse queryVolumeInformationResponse) {
		int ntStatus = RdpCommonUtils.STATUS_SUCCESS;
		// The two size classes are delegated to the subclass; any unlisted class leaves mData
		// unset and yields STATUS_INVALID_PARAMETER.
		switch(queryVolumeInformationRequest.mFsInformationClass) {
		case RdpCommonUtils.FileFsVolumeInformation:
			queryVolumeInformationResponse.mData = getFileFsVolumeInformation();
			break;
		case RdpCommonUtils.FileFsAttributeInformation:
			queryVolumeInformationResponse.mData = getFileFsAttributeInformation();
			break;
		case RdpCommonUtils.FileFsFullSizeInformation:
		    queryVolumeInformationResponse.mData = getFileFsFullSizeInformation();
		    break;
		case RdpCommonUtils.FileFsSizeInformation:
		    queryVolumeInformationResponse.mData = getFileFsSizeInformation();
			break;
		case RdpCommonUtils.FileFsDeviceInformation:
		    queryVolumeInformationResponse.mData = getFileFsDeviceInformation();
			break;
		default:
			System.err.println("Unsupported FsInformationClass in QueryVolumeInformationRequest" + queryVolumeInformationRequest.mFsInformationClass);
			ntStatus = 0xC000000D; // STATUS_INVALID_PARAMETER
		}
		return ntStatus;
	}
	
	private FileFsVolumeInformation getFileFsVolumeInformation()
	{
		FileFsVolumeInformation fileFsVolumeInformation = new FileFsVolumeInformation();
		// The opened path's modification time is reported as the volume creation time, with serial
		// number zero and a fixed label.
		long localFileTime = convertJavaFiletimeToWindowsFiletime(mFile.lastModified());
		fileFsVolumeInformation.mVolumeCreationTime = localFileTime;
		fileFsVolumeInformation.mVolumeSerialNumber = 0;
		fileFsVolumeInformation.mSupportsObjects = false;
		fileFsVolumeInformation.mVolumeLabel = "ANDROIDSDCARD";
		return fileFsVolumeInformation;
	}

	private VolumeInformationData getFileFsAttributeInformation() {
		FileFsAttributeInformation fileFsAttributeInformation = new FileFsAttributeInformation();
		// Advertises case-sensitive search and case-preserved names, a 255-character component
		// limit and an empty file system name.
		fileFsAttributeInformation.mFileSystemAttributes = RdpCommonUtils.FILE_CASE_SENSITIVE_SEARCH | RdpCommonUtils.FILE_CASE_PRESERVED_NAMES;
		fileFsAttributeInformation.mMaximumComponentNameLength = MAX_FAT32_FILENAME_SIZE;
		fileFsAttributeInformation.mFileSystemName = "";
		return fileFsAttributeInformation;
	}
	
	private FileFsDeviceInformation getFileFsDeviceInformation() {
		FileFsDeviceInformation fileFsDeviceInformation = new FileFsDeviceInformation();
		// Reported as a disk device with no characteristics flags.
		fileFsDeviceInformation.mDeviceType = RdpCommonUtils.FILE_DEVICE_DISK;
		fileFsDeviceInformation.mCharacteristics = 0;
		return fileFsDeviceInformation;
	}


	@Override
	public int process(QueryInformationRequest queryInformationRequest, QueryInformationResponse queryInformationResponse) {
		int ntStatus = RdpCommonUtils.STATUS_SUCCESS;
		// Three classes are answered; any other leaves mData unset and yields
		// STATUS_INVALID_PARAMETER.
		switch(queryInformationRequest.mFsInformationClass) {
		case RdpCommonUtils.FileBasicInformation:
			queryInformationResponse.mData = getFileBasicInformation();
			break;
		case RdpCommonUtils.FileStandardInformation:
			queryInformationResponse.mData = getFileStandardInformation();
			break;
		case RdpCommonUtils.FileAttributeTagInformation:
			queryInformationResponse.mData = getFileAttributeTagInformation();	
			break;
		default:
			System.err.println("Unexpected fsInformationClass in QueryInformationResponse" + queryInformationRequest.mFsInformationClass);
			ntStatus = 0xC000000D; // STATUS_INVALID_PARAMETER
			break;
		}
		return ntStatus;
	}
	
	private FileBasicInformation getFileBasicInformation() {
		FileBasicInformation fileBasicInformation = new FileBasicInformation();
		long localFileTime = convertJavaFiletimeToWindowsFiletime(mFile.lastModified());
		fileBasicInformation.mCreationTime =  localFileTime;
		fileBasicInformation.mLastAccessTime =  localFileTime;
		fileBasicInformation.mLastWriteTime =  localFileTime;
		fileBasicInformation.mChangeTime =  localFileTime;
		fileBasicInformation.mFileAttributes = getAttributes(mFile);
		return fileBasicInformation;
	}

	@Override
	public int set(FileBasicInformation fileBasicInformation) {
		// setAttributes ignores its argument, so only the modification time can change here;
		// creation and access times are ignored.
		setAttributes(fileBasicInformation.mFileAttributes);
		// Takes the larger positive of change time and last write time, zero or negative meaning
		// no change; change 500 with write 300 gives 500, and both zero leave the file untouched.
		long final_mtime = 0;
		if(fileBasicInformation.mChangeTime > 0) {
			final_mtime = fileBasicInformation.mChangeTime;
		}
		if (fileBasicInformation.mLastWriteTime > 0 &&
				fileBasicInformation.mLastWriteTime > final_mtime) {
			final_mtime = fileBasicInformation.mLastWriteTime;
		}
		if (final_mtime > 0) {
			// The result of setLastModified is not checked, so success is returned either way.
			mFile.setLastModified(convertWindowsFiletimeToJavaFiletime(final_mtime));
		}
		return RdpCommonUtils.STATUS_SUCCESS;
	}
	
	private FileStandardInformation getFileStandardInformation()
	{
		FileStandardInformation fileStandardInformation = new FileStandardInformation();
		// Allocation size equals the length, and the link count is fixed at one.
		fileStandardInformation.mEndOfFile = mFile.length();
		fileStandardInformation.mAllocationSize = fileStandardInformation.mEndOfFile;
		fileStandardInformation.mNumberOfLinks = 1;
		fileStandardInformation.mDeletePending = mDeletePending;
		fileStandardInformation.mDirectory = mFile.isDirectory();
		return fileStandardInformation;
	}

	private FileAttributeTagInformation getFileAttributeTagInformation() { 
		FileAttributeTagInformation fileAttributeTagInformation = new FileAttributeTagInformation();
		fileAttributeTagInformation.mFileAttributes = getAttributes(mFile);
		// No reparse tag is reported.
		fileAttributeTagInformation.mReparseTag = 0;
		return fileAttributeTagInformation;
	}


	@Override
	public int set(FileRenameInformation fileRenameInformation) {
		// The new name is checked for ".." components and resolved against the root, not against
		// the file's current folder.
		if (hasParentReference(fileRenameInformation.mFileName)) {
			return RdpCommonUtils.STATUS_ACCESS_DENIED;
		}
		boolean result = mFile.renameTo(new File(mRootPath + fileRenameInformation.mFileName)); 
		// Any renameTo failure maps to STATUS_ACCESS_DENIED.
		return result ? RdpCommonUtils.STATUS_SUCCESS : RdpCommonUtils.STATUS_ACCESS_DENIED;
	}


	@Override
	public int read(long offsetToReadFrom, int bytesToRead, byte[] data, int offset, int[] pBytesRead) {
		try {
			// Both guards cover handles that create never opened.
			if(mFile.isDirectory()) {
				return 0xC0000010; // STATUS_INVALID_DEVICE_REQUEST
			}
			if(mRandomAccessFile == null) {
				return 0xC0000010; // STATUS_INVALID_DEVICE_REQUEST
			}
			// Seeks before every read because one handle serves all calls on this file; pBytesRead
			// is a one-element out parameter.
			mRandomAccessFile.seek(offsetToReadFrom);
			pBytesRead[0] = mRandomAccessFile.read(data, offset, bytesToRead);
			// read returns -1 at end of file, which is reported as zero bytes read with success.
			if(pBytesRead[0] < 0) {
				pBytesRead[0] = 0;
			}
			return RdpCommonUtils.STATUS_SUCCESS;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any I/O failure ends here as STATUS_INVALID_PARAMETER.
		return 0xC000000D; // STATUS_INVALID_PARAMETER
	}


	@Override
	public int write(long offsetToWriteTo, int bytesToWrite, byte[] data, int offset) {
		try {
			if(mFile.isDirectory()) {
				return 0xC0000010; // STATUS_INVALID_DEVICE_REQUEST
			}
			if(mRandomAccessFile == null) {
				return 0xC0000010; // STATUS_INVALID_DEVICE_REQUEST
			}
			// Seeking past the end and writing extends the file; write either stores all
			// bytesToWrite bytes or throws.
			mRandomAccessFile.seek(offsetToWriteTo);
			mRandomAccessFile.write(data, offset, bytesToWrite);
			return RdpCommonUtils.STATUS_SUCCESS;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0xC000000D; // STATUS_INVALID_PARAMETER
	}


	@Override
	public int set(FileAllocationInformation fileAllocationInformation) {
		// Both size changes route to changeFileSize, which rejects every request.
		return changeFileSize(fileAllocationInformation.mFileAllocationSize);
	}


	@Override
	public int set(FileEndOfFileInformation fileEndOfFileInformation) {
		return changeFileSize(fileEndOfFileInformation.mEndOfFile);
	}
	
	/**
	 * Shared by allocation and end-of-file updates; fileSize is ignored.
	 */
	private int changeFileSize(long fileSize) {
		// resizing is not supported
		return 0xC00000BB; // STATUS_NOT_SUPPORTED
	}


	@Override
	public int setDeletePending() {
		// A non-empty directory or an unwritable file is refused up front; the deletion itself
		// waits for close.
		if (mFile.isDirectory()) {
			if(mFile.list().length > 0) {
				return RdpCommonUtils.STATUS_DIRECTORY_NOT_EMPTY;
			}
		}
		else {
			if(!mFile.canWrite()) {
				return RdpCommonUtils.STATUS_CANNOT_DELETE;
			}
		}
		// Repeated calls just set the flag again.
		mDeletePending = true;
		return RdpCommonUtils.STATUS_SUCCESS;
	}
	
	static int getAttributes(File file) {
		// Combines directory, hidden and read-only bits, falling back to FILE_ATTRIBUTE_NORMAL
		// only when none apply; a writable plain file gives NORMAL, an unwritable directory gives
		// DIRECTORY|READONLY.
		int result = 0;
		result |= (file.isDirectory() ? RdpCommonUtils.FILE_ATTRIBUTE_DIRECTORY : 0);	
		result |= (file.isHidden() ? RdpCommonUtils.FILE_ATTRIBUTE_HIDDEN : 0);	
		result |= (!file.canWrite() ? RdpCommonUtils.FILE_ATTRIBUTE_READONLY : 0);
		
		if (result == 0) {
			result = RdpCommonUtils.FILE_ATTRIBUTE_NORMAL;
		}
		return result;
	}
	
	private void setAttributes(int attribs) {
		// attributes are not applied to the local file
	}
	
	/**
	 * Subclasses supply the two volume size replies requested through QueryVolumeInformation.
	 */
	protected abstract FileFsFullSizeInformation getFileFsFullSizeInformation();
	protected abstract FileFsSizeInformation getFileFsSizeInformation();



}
