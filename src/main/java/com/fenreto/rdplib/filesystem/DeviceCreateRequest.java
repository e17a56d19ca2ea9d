package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;

/*
 * Device create request
 */

public class DeviceCreateRequest {
	public int mDesiredAccess;
	public long mAllocationSize;
	public int mFileAttributes;
	public int mSharedAccess;
	/**
	 * Holds exactly one of the disposition values below (0 to 5). FILE_OPEN_IF is 3, so these are
	 * compared as whole values and cannot be tested as bit flags.
	 */
	public int mCreateDisposition;
	/**
	 * OR of the FILE_* option flags below; zero means no options.
	 */
	public int mCreateOptions;
	
	String mPath;

	/**
	 * Reads the fixed 32 bytes of create fields, then a byte-counted UTF-16 path, and returns the
	 * offset just past the path.
	 */
	public int parse(ReceivingBuffer buffer, int newOffset) {
		mDesiredAccess = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mAllocationSize = buffer.get64LsbFirst(newOffset);
		newOffset += 8;
		mFileAttributes = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mSharedAccess = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mCreateDisposition = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		mCreateOptions = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// Byte length of the path, including its two-byte null terminator.
		int pathLength = buffer.get32LsbFirst(newOffset);
		newOffset += 4;
		// A length of 2 or less holds at most the terminator, so the path is empty. Example: "a"
		// plus its terminator is 4 bytes, and 2 of them are decoded.
		if (pathLength > 2) {
			mPath = buffer.getUnicodeString(newOffset, pathLength - 2); //-2 = ommit terminating null
		} else {
			mPath = "";
		}
		// Skips the whole counted length, terminator included, whichever branch ran.
		newOffset += pathLength;
		return newOffset;
	}
	
	/**
	 * The CreateDisposition field defines how the file specified by the VcDirectory path MUST be created or opened. 
	 * This field MUST be set to one of the following values.
	 */
	public static final int FILE_OPEN = 0x00000001;
	/*
	 * If the file is already present, return an error.
	 */
	public static final int FILE_CREATE = 0x00000002;
	public static final int FILE_OVERWRITE = 0x00000004;
	/**
	 * If the file is already present, perform the FILE_OPEN operation as defined previously; 
	 * otherwise, create a new file.
	 */
	public static final int FILE_OPEN_IF = 0x00000003;
	public static final int FILE_OVERWRITE_IF = 0x00000005;
	/**
	 * Replace the file (supersede).
	 */
	public static final int FILE_SUPERSEDE = 0x00000000;
	

	/*
	 * The CreateOptions field specifies the options to apply when the client creates or opens the file specified 
	 * by the VcDirectory path. If this field is nonzero, it MUST contain a combination of the following flags.
	 */
	/**
	 * When visible to the client, the file is a directory.
	 */
	public static final int FILE_DIRECTORY_FILE = 0x00000001;
	/**
	 * When visible to the client, the file is not a directory.
	 */
	public static final int FILE_NON_DIRECTORY_FILE = 0x00000040;
	public static final int FILE_WRITE_THROUGH = 0x00000002;
	public static final int FILE_SEQUENTIAL_ONLY = 0x00000004;
	public static final int FILE_NO_INTERMEDIATE_BUFFERING = 0x00000008;
	public static final int FILE_SYNCHRONOUS_IO_ALERT = 0x00000010;
	public static final int FILE_SYNCHRONOUS_IO_NONALERT = 0x00000020;
	public static final int FILE_COMPLETE_IF_OPLOCKED = 0x00000100;
	public static final int FILE_NO_EA_KNOWLEDGE = 0x00000200;
	public static final int FILE_RANDOM_ACCESS = 0x00000800;
	public static final int FILE_DELETE_ON_CLOSE = 0x00001000;
	public static final int FILE_OPEN_BY_FILE_ID = 0x00002000;
	public static final int FILE_OPEN_FOR_BACKUP_INTENT = 0x00004000;
	public static final int FILE_NO_COMPRESSION = 0x00008000;
	public static final int FILE_RESERVE_OPFILTER = 0x00100000;
	public static final int FILE_OPEN_REPARSE_POINT = 0x00200000;
	public static final int FILE_OPEN_NO_RECALL = 0x00400000;
	public static final int FILE_OPEN_FOR_FREE_SPACE_QUERY = 0x00800000;

	/**
	 * Share-access flags; mSharedAccess may hold any OR of them.
	 */
	public static final int FILE_SHARE_READ = 0x00000001;
	public static final int FILE_SHARE_WRITE = 0x00000002;
	public static final int FILE_SHARE_DELETE = 0x00000004;
	
	
}
