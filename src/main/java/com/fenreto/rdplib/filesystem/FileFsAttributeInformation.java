/*
 * Describes a volume's file-system attributes for a volume query reply: apply writes the UTF-16LE
 * file-system name, its byte length, the maximum component name length and the attribute flags,
 * last field first. parse and beProcessed return 0 without reading or changing anything.
 */
package com.fenreto.rdplib.filesystem;

import com.fenreto.rdplib.ReceivingBuffer;
import com.fenreto.rdplib.SendingBuffer;

import java.io.UnsupportedEncodingException;

public class FileFsAttributeInformation implements VolumeInformationData {

	/**
	 * Bit set built from the single-bit flags declared below, which can be OR-ed together.
	 */
	int mFileSystemAttributes;
	int mMaximumComponentNameLength;
	String mFileSystemName;

	/*
	 * File system attribute flags
	 */
	public static final int FILE_CASE_SENSITIVE_SEARCH = 0x00000001;
	public static final int FILE_CASE_PRESERVED_NAMES = 0x00000002;
	public static final int FILE_UNICODE_ON_DISK = 0x00000004;
	public static final int FILE_PERSISTENT_ACLS = 0x00000008;
	public static final int FILE_FILE_COMPRESSION = 0x00000010;
	public static final int FILE_VOLUME_QUOTAS = 0x00000020;
	public static final int FILE_SUPPORTS_SPARSE_FILES = 0x00000040;
	public static final int FILE_SUPPORTS_REPARSE_POINTS = 0x00000080;
	public static final int FILE_SUPPORTS_REMOTE_STORAGE = 0x00000100;	
	public static final int FILE_VOLUME_IS_COMPRESSED = 0x00008000;
	public static final int FILE_SUPPORTS_OBJECT_IDS = 0x00010000;
	public static final int FILE_SUPPORTS_ENCRYPTION = 0x00020000;
	public static final int FILE_NAMED_STREAMS = 0x00040000;
	public static final int FILE_READ_ONLY_VOLUME = 0x00080000;
	public static final int FILE_SEQUENTIAL_WRITE_ONCE = 0x00100000;
	public static final int FILE_SUPPORTS_TRANSACTIONS = 0x00200000;

	/**
	 * The name is written without a terminator and its length counts bytes; a four-character name
	 * gives 8 bytes and returns offset plus 20. A null mFileSystemName throws
	 * NullPointerException.
	 */
	@Override
	public int apply(SendingBuffer buffer, int offset) {
		int newOffset = offset;
		byte[] fileSystemNameBytes;
		try {
			// UTF-16LE is a charset every Java runtime must support, so the catch below is not
			// reached in practice.
			fileSystemNameBytes = mFileSystemName.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		newOffset += fileSystemNameBytes.length;
		buffer.setByteArray(newOffset, fileSystemNameBytes, 0, fileSystemNameBytes.length);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, fileSystemNameBytes.length);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mMaximumComponentNameLength);
		newOffset += 4;
		buffer.set32LsbFirst(newOffset, mFileSystemAttributes);
		return newOffset;
	}

	@Override
	public int parse(ReceivingBuffer buffer, int offset) {
		return 0;
	}

	@Override
	public int beProcessed(RdpFile rdpFile) {
		return 0;
	}

}
