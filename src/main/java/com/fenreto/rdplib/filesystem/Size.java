package com.fenreto.rdplib.filesystem;

/**
 * Sizes in bytes of the MS-RDPEFS field types that the parsers step over.
 */
public class Size {
	public static final int UCHAR	= 1;
	public static final int DWORD	= 4;
	public static final int ULONG64	= 8;
}
