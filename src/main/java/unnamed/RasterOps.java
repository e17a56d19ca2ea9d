package unnamed;

/**
 * Bitwise raster operations on rectangles of int pixels, for the ROP3 codes that combine the
 * source (S) with the destination (D). Each rectangle is given as array, offset of its first pixel
 * and row stride; the result may be written over either input.
 */
public final class RasterOps {

    public static final class Bitwise {

        /** dst = ~src, over count pixels. */
        public static void bitNot(int[] src, int[] dst, int count) {
            for (int i = 0; i < count; i++) {
                dst[i] = ~src[i];
            }
        }

        private static final int AND = 0, OR = 1, XOR = 2, NAND = 3, NOR = 4, XNOR = 5, AND_NOT = 6, OR_NOT = 7;

        private static void apply(int op, int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            for (int y = 0; y < height; y++) {
                int ai = aOffset + y * aStride;
                int bi = bOffset + y * bStride;
                int di = dstOffset + y * dstStride;
                for (int x = 0; x < width; x++) {
                    int va = a[ai + x];
                    int vb = b[bi + x];
                    int r;
                    switch (op) {
                        case AND: r = va & vb; break;
                        case OR: r = va | vb; break;
                        case XOR: r = va ^ vb; break;
                        case NAND: r = ~(va & vb); break;
                        case NOR: r = ~(va | vb); break;
                        case XNOR: r = ~(va ^ vb); break;
                        case AND_NOT: r = ~va & vb; break;
                        default: r = ~va | vb; break;
                    }
                    dst[di + x] = r;
                }
            }
        }

        public static void bitAnd(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(AND, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        public static void bitOr(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(OR, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        public static void bitXor(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(XOR, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        public static void bitNand(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(NAND, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        public static void bitNor(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(NOR, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        public static void bitXnor(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(XNOR, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        /** dst = ~a &amp; b */
        public static void bitAndNot(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(AND_NOT, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }

        /** dst = ~a | b */
        public static void bitOrNot(int[] a, int aOffset, int aStride, int[] b, int bOffset, int bStride,
                int[] dst, int dstOffset, int dstStride, int width, int height) {
            apply(OR_NOT, a, aOffset, aStride, b, bOffset, bStride, dst, dstOffset, dstStride, width, height);
        }
    }
}
