/*
 * Holds one colour table of 256 int entries, allocated at construction.
 */
package com.fenreto.rdplib;

public class ColorTableCacheEntry {
	int[]		data;

	public ColorTableCacheEntry() {
		data = new int[256];
	}
}
