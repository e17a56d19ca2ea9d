/*
 * Bitwise raster operations on int pixel buffers, alongside integer codes for raster operations.
 * Each static method applies one Boolean function element by element, either over a flat run of
 * ints or over a rectangle of width by height ints. The rectangle methods read two source buffers
 * and write a third, and each buffer has its own start offset and row stride. No state is kept
 * between calls, so the methods can be called in any order and from any thread that owns the
 * buffers.
 */
package com.fenreto.rdplib;

public class RasterOperations {
	/**
	 * The ROP3 values combine as bit patterns. Taking D = 0xAA, S = 0xCC and P = 0xF0 from the
	 * constants below, DSx 0x66 equals 0xAA ^ 0xCC, DSa 0x88 equals 0xAA & 0xCC, and Dn 0x55 is
	 * ~0xAA in 8 bits.
	 */
	public static final int ROP3_CODE_BLACK	= 0x00;
	public static final int ROP3_CODE_DPon = 0x05;
	public static final int ROP3_CODE_DPna = 0x0A;
	public static final int ROP3_CODE_Pn = 0x0F;
	public static final int ROP3_CODE_DSon = 0x11;
	public static final int ROP3_CODE_DSna = 0x22;
	public static final int ROP3_CODE_Sn = 0x33;
	public static final int ROP3_CODE_SDna = 0x44;
	public static final int ROP3_CODE_PDna = 0x50;
	public static final int ROP3_CODE_Dn = 0x55;
	public static final int ROP3_CODE_DPx = 0x5A;
	public static final int ROP3_CODE_DPan = 0x5F;
	public static final int ROP3_CODE_DSx = 0x66;
	public static final int ROP3_CODE_PDSxxn = 0x69;
	public static final int ROP3_CODE_DSan = 0x77;
	public static final int ROP3_CODE_DSa = 0x88;
	public static final int ROP3_CODE_DSxn = 0x99;
	public static final int ROP3_CODE_DPa = 0xA0;
	public static final int ROP3_CODE_PDxn = 0xA5;
	public static final int ROP3_CODE_D = 0xAA;
	public static final int ROP3_CODE_DPno = 0xAF;
	public static final int ROP3_CODE_PSDPxax = 0xB8;
	public static final int ROP3_CODE_DSno = 0xBB;
	public static final int ROP3_CODE_PSa = 0xC0;
	public static final int ROP3_CODE_S = 0xCC;
	public static final int ROP3_CODE_SDno = 0xDD;
	public static final int ROP3_CODE_DSo = 0xEE;
	public static final int ROP3_CODE_P = 0xF0;
	public static final int ROP3_CODE_PDno = 0xF5;
	public static final int ROP3_CODE_DPo = 0xFA;
	public static final int ROP3_CODE_WHITE = 0xFF;
	
	/**
	 * The ROP2 values are a separate numbering, one code each from 1 to 16, so they do not share
	 * the ROP3 bit patterns: D is 11 here but 0xAA above.
	 */
	public static final int ROP2_CODE_BLACK	= 1;
	public static final int ROP2_CODE_WHITE = 16;
	public static final int ROP2_CODE_Dn = 6;
	public static final int ROP2_CODE_DPna = 3;
	public static final int ROP2_CODE_Pn = 4;
	public static final int ROP2_CODE_PDna = 5;
	public static final int ROP2_CODE_D = 11;
	public static final int ROP2_CODE_DPx = 7;
	public static final int ROP2_CODE_DPan = 8;
	public static final int ROP2_CODE_DPa = 9;
	public static final int ROP2_CODE_DPxn = 10;
	public static final int ROP2_CODE_P = 13;
	public static final int ROP2_CODE_DPno = 12;
	public static final int ROP2_CODE_PDno = 14;
	public static final int ROP2_CODE_DPo = 15;
	public static final int ROP2_CODE_DPon = 2;
	
	/**
	 * Complements the first length ints of arg into result, with no offset or stride. result may
	 * be arg itself, since each element is read before it is written. All 32 bits flip, so
	 * 0x000000AA becomes 0xFFFFFF55.
	 */
	public static void invert(int[] arg, int[] result, int length) {
		for (int i = 0; i < length; i++) {
			result[i] = ~arg[i];
		}
	}
	
	/**
	 * Writes arg1 | arg2 for width ints on each of height rows. After every row each offset
	 * advances by its own stride, so the buffers may have different row pitches. For example, with
	 * width 2, height 2 and stride 4, the rows touch offset..offset+1 and then offset+4..offset+5.
	 * A zero width or height writes nothing. Only the local copies of the offsets move, not the
	 * caller's values.
	 */
	public static void or(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = arg1[i + arg1_offset] | arg2[i + arg2_offset];
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;
		}
	}
	
	/**
	 * Uses the same row walk as or, with exclusive or, so applying it twice with the same arg2
	 * restores the original contents.
	 */
	public static void xor(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = arg1[i + arg1_offset] ^ arg2[i + arg2_offset];
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;
		}
	}	
	
	/**
	 * Uses the same row walk, keeping only the bits that are set in both sources.
	 */
	public static void and(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = arg1[i + arg1_offset] & arg2[i + arg2_offset];
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;			
		}
	}	
	
	/**
	 * Complements only arg1 before the and, so argument order matters: the result is ~arg1 & arg2.
	 * With arg1 = 0xF0 and arg2 = 0xAA it yields 0x0A, the ROP3_CODE_DPna value.
	 */
	public static void invertAnd(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = (~arg1[i + arg1_offset] & arg2[i + arg2_offset]);
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;			
		}
	}
	
	/**
	 * Complements only arg1 before the or. ~0xF0 | 0xAA is 0xFFFFFFAF, whose low byte 0xAF is the
	 * ROP3_CODE_DPno value.
	 */
	public static void invertOr(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = (~arg1[i + arg1_offset] | arg2[i + arg2_offset]);
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;			
		}
	}	
	
	/**
	 * Complements the or of both sources. ~(0xAA | 0xF0) has low byte 0x05, the ROP3_CODE_DPon
	 * value.
	 */
	public static void orInvert(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = ~(arg1[i + arg1_offset] | arg2[i + arg2_offset]);
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;			
		}
	}
	
	/**
	 * Complements the and of both sources. ~(0xAA & 0xF0) has low byte 0x5F, the ROP3_CODE_DPan
	 * value.
	 */
	public static void andInvert(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = ~(arg1[i + arg1_offset] & arg2[i + arg2_offset]);
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;			
		}
	}
	
	/**
	 * Complements the exclusive or, so a bit is set where the two sources agree. ~(0xAA ^ 0xF0)
	 * has low byte 0xA5.
	 */
	public static void xorInvert(int[] arg1, int arg1_offset, int arg1_stride, int[] arg2, int arg2_offset, int arg2_stride, int[] result, int result_offset, int result_stride, int width, int height) {
		for (int line = 0; line < height; line++) {
			for (int i = 0; i < width; i++) {
				result[i + result_offset] = ~(arg1[i + arg1_offset] ^ arg2[i + arg2_offset]);
			}
			arg1_offset += arg1_stride;
			arg2_offset += arg2_stride;
			result_offset += result_stride;			
		}
	}
	
}
