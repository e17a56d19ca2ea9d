/*
 * Twelve integer codes, 0 through 0x0B, one for each kind of alternate secondary drawing order.
 * There is no state or method here, so a decoded order type is compared against these constants.
 */
package com.fenreto.rdplib;

public class AlternateSecondaryDrawingOrderHeader {

	public final static int TS_ALTSEC_SWITCH_SURFACE = 0;
	public final static int TS_ALTSEC_CREATE_OFFSCR_BITMAP = 0x01;
	public final static int TS_ALTSEC_STREAM_BITMAP_FIRST = 0x02;
	public final static int TS_ALTSEC_STREAM_BITMAP_NEXT = 0x03;
	public final static int TS_ALTSEC_CREATE_NINEGRID_BITMAP = 0x04;
	public final static int TS_ALTSEC_GDIP_FIRST = 0x05;
	public final static int TS_ALTSEC_GDIP_NEXT = 0x06;
	public final static int TS_ALTSEC_GDIP_END = 0x07;
	public final static int TS_ALTSEC_GDIP_CACHE_FIRST = 0x08;
	public final static int TS_ALTSEC_GDIP_CACHE_NEXT = 0x09;
	public final static int TS_ALTSEC_GDIP_CACHE_END = 0x0A;
	public final static int TS_ALTSEC_WINDOW = 0x0B;
	
}
