/*
 * Turns a run-length compressed byte stream into one int per pixel, or copies uncompressed pixels
 * into the same layout. Each decode call resets the cursor fields and then fills rows from the end
 * of the array toward its start, so the first row read lands in the last w slots. Every run helper
 * calls nextRow to move up a row once the current one is full, and splits its run at row ends.
 * Helpers that look at the row above use previousRowOffset, which stays -1 while the first row is
 * written. All decoding state lives in fields, so calls on one instance must not overlap.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.Arrays;

/**
 * Decodes a run-length encoded RDP bitmap.
 */
public final class RleBitmapDecoder implements BitmapDecoderDispatcher.BitmapDecoder {
    /**
     * Target array set by each decode call; a pixel's index is its row offset plus its column.
     */
    private int[] pixels = null;
    private int w = 0;
    private int h = 0;
    private int bpp = 0;
    /**
     * Bytes per pixel in the stream, (bpp + 7) / 8: 8 bpp gives 1, 15 or 16 bpp give 2, and 24 bpp
     * gives 3.
     */
    private int byteCount = 0;
    /**
     * Array index where the row being filled starts; it begins at w * (h - 1) and drops by w for
     * each new row.
     */
    private int currentRowOffset = 0;
    private int currentColumnIndex = 0;
    /**
     * Start of the row written just before the current one; -1 while the first row is written,
     * which switches the helpers to their first-row rules.
     */
    private int previousRowOffset = -1;
    /**
     * The current and previous opcodes are compared by isFillOpcode to detect two background runs
     * back to back.
     */
    private int opcode = -1;
    private int prevOpcode = -1;
    /**
     * Foreground color: written as is on the first row, otherwise XORed with the pixel above. It
     * persists across orders until an order supplies a new one.
     */
    private int fixedColor = 0;
    private int pix = 0;
    private int dpix = 0;
    /**
     * Value written by the single white pixel order: 0xff at 8 bpp, 0xffffff at other depths.
     */
    private int mask;

    /**
     * True only when both opcodes are background opcodes, the short form 0x00 or the long form
     * 0xF0. prevOpcode is -1 before the first order, so the first order never matches.
     */
    private static boolean isFillOpcode(int op1, int op2) {
        switch (op1) {
            case 0x00:
            case 0xF0:
                switch (op2) {
                    case 0x00:
                    case 0xF0:
                        return true;
                }
        }
        return false;
    }

    /**
     * At 8 bpp the raw byte is the color; other depths are converted by PixelConverter. In both
     * cases the offset moves past one pixel's byteCount bytes.
     */
    private int readFixedColor(byte[] buffer, int offset) throws RdplibException {
        if (8 == bpp)
            fixedColor = buffer[offset] & 0xff;
        else
            fixedColor = PixelConverter.convertPixelBytes(buffer, offset, bpp);
        return offset + byteCount;
    }

    /**
     * Same read as readFixedColor, but the value goes into pix, the color used by color runs, raw
     * pixels and the first color of alternating runs.
     */
    private int readPixel(byte[] buffer, int offset) throws RdplibException {
        if (8 == bpp)
            pix = buffer[offset] & 0xff;
        else
            pix = PixelConverter.convertPixelBytes(buffer, offset, bpp);
        return offset + byteCount;
    }

    /**
     * Reads the second color of an alternating run into dpix, and advances the offset by
     * byteCount.
     */
    private int readDpix(byte[] buffer, int offset) throws RdplibException {
        if (8 == bpp)
            dpix = buffer[offset] & 0xff;
        else
            dpix = PixelConverter.convertPixelBytes(buffer, offset, bpp);
        return offset + byteCount;
    }

    /**
     * Called before every write and lazy, so a run that ends exactly at a row end leaves the
     * column at w until the next write. Example with w=4 and h=3: rows start at 8, then 4, then 0;
     * a write after the row at 0 is full would move the offset to -4 and throw.
     */
    private void nextRow() {
        if (currentColumnIndex >= w) {
            // Finish the old row.
            currentColumnIndex = 0;
            previousRowOffset = currentRowOffset;
            currentRowOffset -= w;
            if (currentRowOffset < 0)
                throw new RuntimeException(); // Something is wrong and we are outside the bitmap bounds...
        }
    }

    /**
     * Returns the offset just past the last byte consumed. pixels must hold width * height entries
     * with height of at least 1. Reads have no explicit bounds checks, so a truncated buffer ends
     * in ArrayIndexOutOfBoundsException.
     */
    @Override
    public final int decodeCompressed(byte[] buffer, int offset, int width, int height, int bpp, int[] pixels) throws RdplibException {
        this.pixels = pixels;
        w = width;
        h = height;
        this.bpp = bpp;
        // Cached per call so that every pixel read advances the offset by the same amount.
        byteCount = (bpp + 7) / 8;
        // Example: width 4 and height 3 give 8, so the first decoded row fills slots 8 to 11.
        currentRowOffset = w * (h - 1);
        currentColumnIndex = 0;
        previousRowOffset = -1;
        opcode = -1;
        prevOpcode = -1;
        pix = 0;
        dpix = 0;

        {
            // Until an order sets a foreground color, it defaults to the same all-ones value as
            // the white pixel.
            if (8 == bpp) {
                fixedColor = 0xff;
                mask = 0xff;
            } else {
                fixedColor = 0xffffff;
                mask = 0xffffff;
            }

            // The loop stops only once the row at offset 0 is full. Example: width 4 and height 3
            // stop after 12 pixels, with currentRowOffset 0 and the column at 4.
            do {
                int code = buffer[offset] & 0xff;
                offset++;
                // When the top two bits are set, the byte is either a full-byte order (0xF0 to
                // 0xFE) or a 4-bit opcode with a 4-bit length; otherwise it holds a 3-bit opcode
                // and a 5-bit length.
                if (0xc0 == (code & 0xc0)) {
                    if (0xf0 == (code & 0xf0)) {
                        opcode = code;
                        switch (opcode) {
                            case 0xf0: // Background run with a 16-bit length
                                // The 16-bit length is little-endian: bytes 0x10 0x02 give 0x0210,
                                // a run of 528 pixels.
                                int disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                copyFromPreviousRow(disp);
                                break;
                            case 0xf1: // Foreground run with a 16-bit length
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                fillForegroundRun(disp);
                                break;
                            case 0xf2: // Foreground/background bitmask run with a 16-bit length
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                // Here the length counts pixels, that is bits, not mask bytes: 20
                                // pixels read two full bytes plus one byte of which 4 bits are
                                // used.
                                offset = readLiteralPixels(buffer, offset, disp);
                                break;
                            case 0xf3: // Color run with a 16-bit length
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                offset = readPixel(buffer, offset);
                                fillColorRun(pix, disp);
                                break;
                            case 0xf4: // Raw pixels with a 16-bit length
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                offset = readRawPixels(buffer, offset, disp);
                                break;
                            // Consumes only the code byte and writes no pixels.
                            case 0xf5:
                                break;
                            case 0xf6: // Foreground run with a new foreground color
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                offset = readFixedColor(buffer, offset);
                                fillForegroundRun(disp);
                                break;
                            case 0xf7: // Bitmask run with a new foreground color
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                // The inner call runs first, so the new foreground color is read
                                // before the mask bytes that follow it.
                                offset = readLiteralPixels(buffer, readFixedColor(buffer, offset), disp);
                                break;
                            case 0xf8: // Run of two alternating colors
                                disp = (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
                                offset += 2;
                                // The first color is read into pix and then the second into dpix,
                                // in stream order.
                                offset = readDpix(buffer, readPixel(buffer, offset));
                                writeDualColorRun(pix, dpix, disp);
                                break;
                            case 0xf9: // Fixed bitmask runs
                                // Fixed masks read no bytes: 3 is 0b00000011, so the first two of
                                // the 8 pixels are foreground and the other six are background.
                                writeBitmaskRun(3, 8);
                                break;
                            case 0xfa:
                                writeBitmaskRun(5, 8);
                                break;
                            case 0xfb:
                                writeBitmaskRun(7, 8);
                                break;
                            case 0xfc:
                                writeBitmaskRun(15, 8);
                                break;
                            case 0xfd: // Single white pixel
                                // nextRow must run before indexing so that a full row is left
                                // before the pixel is written.
                                nextRow();
                                pixels[currentRowOffset + currentColumnIndex] = mask;
                                currentColumnIndex++;
                                break;
                            case 0xfe: // Single black pixel
                                nextRow();
                                pixels[currentRowOffset + currentColumnIndex] = 0;
                                currentColumnIndex++;
                                break;
                            default:
                                throw new RdplibException("Received unknown 8-bit opcode=" + opcode + ", while de-compression a bitmap");
                        }

                    } else {
                        // The high nibble gives opcode 0xc, 0xd or 0xe and the low nibble gives
                        // the length: 0xD3 reads a new foreground color and then 24 bitmask pixels
                        // from 3 bytes.
                        opcode = (code >> 4) & 0xf;
                        int runLength;
                        if ((runLength = code & 0xf) > 0) {

                            switch (opcode) {
                                case 0xc: // foreground run with a new foreground color
                                    offset = readFixedColor(buffer, offset);
                                    fillForegroundRun(runLength);
                                    break;
                                case 0xd: // bitmask run with a new foreground color
                                    offset = readFixedColor(buffer, offset);
                                    offset = readLiteralPixels(buffer, offset, runLength * 8);
                                    break;
                                case 0xe: // run of two alternating colors
                                    offset = readPixel(buffer, offset);
                                    offset = readDpix(buffer, offset);
                                    writeDualColorRun(pix, dpix, runLength);
                                    break;
                                default:
                                    throw new RdplibException("Unrecognized 4-bit opcode encountered while decompressing a bitmap: " + opcode);
                            }
                        } else {
                            // A zero low nibble means the length is in the next byte: 0xc and 0xe
                            // add 16 to it, so 0xC0 0x05 gives 21 foreground pixels, while 0xd
                            // adds 1 and counts pixels instead of mask bytes.
                            runLength = buffer[offset] & 0xff;
                            offset++;
                            switch (opcode) {
                                case 0xc:
                                    runLength += 16;
                                    offset = readFixedColor(buffer, offset);
                                    fillForegroundRun(runLength);
                                    break;
                                case 0xd:
                                    offset = readFixedColor(buffer, offset);
                                    runLength++;
                                    offset = readLiteralPixels(buffer, offset, runLength);
                                    break;
                                case 0xe:
                                    runLength += 16;
                                    offset = readPixel(buffer, offset);
                                    offset = readDpix(buffer, offset);
                                    writeDualColorRun(pix, dpix, runLength);
                                    break;
                                default:
                                    throw new RdplibException("Unrecognized 4-bit opcode encountered  in  mega run while decompressing a bitmap: " + opcode);
                            }
                        }
                    }
                } else {

                    // Example: 0x45 is opcode 2 with length 5, giving 40 bitmask pixels from five
                    // bytes; 0x23 is opcode 1, a run of 3 foreground pixels.
                    opcode = (code >> 5) & 0x7;
                    int runLength;
                    if ((runLength = code & 0x1f) > 0) {
                        switch (opcode) {
                            case 0x00:
                                copyFromPreviousRow(runLength);
                                break;
                            case 0x01:
                                fillForegroundRun(runLength);
                                break;
                            case 0x02:
                                offset = readLiteralPixels(buffer, offset, runLength * 8);
                                break;
                            case 0x03:
                                offset = readPixel(buffer, offset);
                                fillColorRun(pix, runLength);
                                break;
                            case 0x04:
                                offset = readRawPixels(buffer, offset, runLength);
                                break;
                            // Opcode 5 writes no pixels and reads nothing after the code byte.
                            case 0x05:
                                break;
                            default:
                                throw new RdplibException("Unrecognized 3-bit opcode encountered while decompressing a bitmap: " + opcode);
                        }
                    } else {
                        // A zero 5-bit length means the next byte holds it, plus 32 for most
                        // opcodes (0x60 0x0A is a color run of 42) and plus 1 pixel for bitmask
                        // runs; opcode 5 still consumes this byte.
                        runLength = (buffer[offset] & 0xff);
                        offset++;
                        switch (opcode) {
                            case 0x00:
                                runLength += 32;
                                copyFromPreviousRow(runLength);
                                break;
                            case 0x01:
                                runLength += 32;
                                fillForegroundRun(runLength);
                                break;
                            case 0x02: // foreground/background bitmask run
                                runLength++;
                                offset = readLiteralPixels(buffer, offset, runLength);
                                break;
                            case 0x03:
                                runLength += 32;
                                offset = readPixel(buffer, offset);
                                fillColorRun(pix, runLength);

                                break;
                            case 0x04:
                                runLength += 32;
                                offset = readRawPixels(buffer, offset, runLength);
                                break;
                            case 0x05:
                                break;
                            default:
                                throw new RdplibException("Unrecognized 3-bit opcode encountered  in  mega run while decompressing a bitmap: " + opcode);
                        }
                    }
                }
                // Saved so that the next background run can tell whether it directly follows
                // another one.
                prevOpcode = opcode;

            } while (currentRowOffset > 0 || currentColumnIndex < w);
            // The loop exit already implies both of these conditions; they confirm that decoding
            // ended exactly at the end of the row at index 0.
            if (currentRowOffset != 0)
                throw new RuntimeException();
            if (w != currentColumnIndex)
                throw new RuntimeException();

            return offset;
        }
    }

    /**
     * Background run: copies pixels from the row above, or writes zeros while the first row is
     * being filled.
     */
    private void copyFromPreviousRow(int runLength) {
        // Captured before nextRow, so a run that begins just as the first row completes still
        // counts as first-row here.
        int firstLine = previousRowOffset < 0 ? 1 : 0;

        nextRow();
        // Two background runs in a row: the second one starts with a foreground pixel.
        if (isFillOpcode(opcode, prevOpcode)) {
            // The extra foreground pixel is skipped only when the run starts at column 0 and the
            // first row was still in progress; it uses up one pixel of the run, so a run of 1
            // writes only that pixel.
            if (0 != currentColumnIndex || 0 == firstLine) {
                if (previousRowOffset < 0)
                    pixels[currentRowOffset + currentColumnIndex] = fixedColor;
                else
                    pixels[currentRowOffset + currentColumnIndex] = pixels[previousRowOffset + currentColumnIndex] ^ fixedColor;
                currentColumnIndex++;
                runLength--;
            }
        }
        // Each pass writes as much as fits in the current row: with w=10, column 7 and a run of 5,
        // it writes 3, then nextRow moves up a row and 2 more follow.
        for (; runLength > 0; ) {
            nextRow();
            int previousColumnIndex = w - currentColumnIndex;
            int count = previousColumnIndex > runLength ? runLength : previousColumnIndex;
            if (previousRowOffset < 0) {
                Arrays.fill(pixels, currentRowOffset + currentColumnIndex, currentRowOffset + currentColumnIndex + count, 0);
            } else {
                System.arraycopy(pixels, previousRowOffset + currentColumnIndex, pixels, currentRowOffset + currentColumnIndex,
                        count);
            }
            currentColumnIndex += count;
            runLength -= count;
        }
    }

    /**
     * Foreground run: each pixel is the pixel above XORed with fixedColor, or fixedColor itself on
     * the first row.
     */
    private void fillForegroundRun(int runLength) {
        while (runLength > 0) {
            nextRow();
            int previousColumnIndex = w - currentColumnIndex;
            int count = previousColumnIndex > runLength ? runLength : previousColumnIndex;
            if (previousRowOffset < 0) {
                Arrays.fill(pixels, currentRowOffset + currentColumnIndex, currentRowOffset + currentColumnIndex + count, fixedColor);
            } else {
                int foo = currentRowOffset + currentColumnIndex;
                int goo = previousRowOffset + currentColumnIndex;
                for (int i = 0; i < count; i++)
                    pixels[foo + i] = pixels[goo + i] ^ fixedColor;
            }
            currentColumnIndex += count;
            runLength -= count;
        }
    }

    /**
     * runLength counts pixels, one mask byte per 8 of them, plus one byte whose low bits cover the
     * remainder; the return value is the offset after the last mask byte.
     */
    private int readLiteralPixels(byte[] buffer, int offset, int runLength) {
        int byteCount = runLength / 8;
        int bitCount = runLength % 8;
        for (int i = 0; i < byteCount; i++) {
            int bitField = buffer[offset] & 0xff;
            offset++;
            writeBitmaskRun(bitField, 8);
        }
        if (bitCount > 0) {
            int bitField = buffer[offset] & 0xff;
            offset++;
            writeBitmaskRun(bitField, bitCount);
        }
        return offset;
    }

    /**
     * Bits are used lowest first. A clear bit copies the pixel above (0 on the first row), and a
     * set bit writes that pixel XORed with fixedColor (fixedColor on the first row). The local
     * mask is a bit selector and keeps shifting across row splits.
     */
    private void writeBitmaskRun(int bitField, int bitCount) {
        int mask = 1;
        while (bitCount > 0) {
            nextRow();
            int previousColumnIndex = w - currentColumnIndex;
            int count = previousColumnIndex > bitCount ? bitCount : previousColumnIndex;
            for (int i = 0; i < count; i++) {
                if (0 == (bitField & mask))
                    pixels[currentRowOffset + currentColumnIndex] = previousRowOffset < 0 ? 0 : pixels[previousRowOffset + currentColumnIndex];
                else
                    pixels[currentRowOffset + currentColumnIndex] = previousRowOffset < 0 ? fixedColor : pixels[previousRowOffset + currentColumnIndex] ^ fixedColor;
                currentColumnIndex++;
                mask <<= 1;
            }
            bitCount -= count;
        }
    }

    /**
     * Writes one color regardless of the row above, splitting at row ends.
     */
    private void fillColorRun(int color, int runLength) {
        while (runLength > 0) {
            int previousColumnIndex;
            nextRow();
            previousColumnIndex = w - currentColumnIndex;
            int count = previousColumnIndex > runLength ? runLength : previousColumnIndex;
            Arrays.fill(pixels, currentRowOffset + currentColumnIndex, currentRowOffset + currentColumnIndex + count, color);
            currentColumnIndex += count;
            runLength -= count;
        }
    }

    /**
     * runLength counts pairs and is doubled, and switching carries across row splits, so 3 with
     * colors A and B writes A B A B A B even if the run wraps to a new row.
     */
    private void writeDualColorRun(int color1, int color2, int runLength) {
        boolean switching = true;

        runLength *= 2;
        while (runLength > 0) {
            nextRow();
            int previousColumnIndex = w - currentColumnIndex;
            int count = previousColumnIndex > runLength ? runLength : previousColumnIndex;
            int s = currentRowOffset + currentColumnIndex;
            for (int i = 0; i < count; i++) {
                pixels[s + i] = switching ? color1 : color2;
                switching = !switching;
            }
            currentColumnIndex += count;
            runLength -= count;
        }
    }

    /**
     * Reads one stream pixel per output pixel, each byteCount bytes long, bottom row first.
     */
    private int readRawPixels(byte[] buffer, int offset, int runLength) throws RdplibException {
        while (runLength > 0) {
            nextRow();
            int previousColumnIndex = w - currentColumnIndex;
            int count = previousColumnIndex > runLength ? runLength : previousColumnIndex;
            int foo = currentRowOffset + currentColumnIndex;
            for (int i = 0; i < count; i++) {
                offset = readPixel(buffer, offset);
                pixels[foo + i] = pix;
            }
            currentColumnIndex += count;
            runLength -= count;
        }
        return offset;
    }

    /**
     * Copies one pixel per array slot, from the bottom row up, with no runs. pixels.length must
     * not exceed width * height, or nextRow throws once the row at offset 0 is full; the return
     * value is the offset past the last pixel read.
     */
    @Override
    public final int decodeUncompressed(byte[] buffer, int offset, int width, int height, int bpp, int[] pixels) throws RdplibException {
        this.pixels = pixels;
        w = width;
        h = height;
        this.bpp = bpp;
        byteCount = (bpp + 7) / 8;
        currentRowOffset = w * (h - 1);
        currentColumnIndex = 0;
        pix = 0;
        for (int i = 0; i < this.pixels.length; i++) {
            nextRow();
            if (8 == bpp) {
                // At 8 bpp the byte is stored as is; other depths go through readPixel and its
                // conversion.
                pixels[currentRowOffset + currentColumnIndex] = buffer[offset] & 0xff;
                offset++;
            } else {
                offset = readPixel(buffer, offset);
                pixels[currentRowOffset + currentColumnIndex] = pix;
            }
            currentColumnIndex++;
        }
        return offset;
    }
}
