/*
 * Hands out a new native RemoteFX decoder on each request. Also holds standalone string helpers: a
 * UTF-8 decoder and encoder that build and split surrogate pairs themselves, and ASCII-only case
 * conversions that leave every other character untouched.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.remotefx.NativeRemoteFxDecoder;

import java.io.ByteArrayOutputStream;

public final class RemoteFxDecoderFactory implements DecoderProvider {
    public RemoteFxDecoderFactory() {
    }

    /**
     * Makes two passes. The first counts UTF-16 units (two for each four-byte lead, one otherwise)
     * to size the array, and the second fills it. Lead bytes are classified only by their top
     * bits, and continuation bytes are not checked. A bare 0x80-0xBF byte becomes the char of the
     * same value. A sequence cut short at the end throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeUtf8(byte[] jstringBytes)
    {
        final char leadingFF = 0xd800;
        final char leadingFF2 = 0xdc00;

        final char lowBits = 0x03ff;

        int i = 0, size = 0;
        while (i < jstringBytes.length) {
            ++size;
            if ((jstringBytes[i] & 0xf0) == 0xf0) {
                ++size;
                i += 4;
            } else if ((jstringBytes[i] & 0xe0) == 0xe0) {
                i += 3;
            } else if ((jstringBytes[i] & 0xc0) == 0xc0) {
                i += 2;
            } else {
                ++i;
            }
        }

        i = 0;
        char[] jstringChars = new char[size];
        size = 0;
        while (i < jstringBytes.length) {
            char next;
            if ((jstringBytes[i] & 0xf0) == 0xf0) {
                // e.g. F0 9F 98 80 gives 0x1F600; minus 0x10000 that is 0xF600, split into lead
                // 0xD83D and trail 0xDE00.
                int codePoint = ((jstringBytes[i + 0] & 0x0f) << 18) | ((jstringBytes[i + 1] & 077) << 12) | ((jstringBytes[i + 2] & 077) << 6) | ((jstringBytes[i + 3] & 077));
                codePoint -= 0x10000;
                char lead = (char)(leadingFF | (codePoint >> 10));
                char trail = (char)(leadingFF2 | (codePoint & lowBits));
                jstringChars[size++] = lead;
                i += 4;
                next = trail;
            } else if ((jstringBytes[i] & 0xe0) == 0xe0) {
                // e.g. E2 82 AC gives (2<<12)|(2<<6)|0x2C = 0x20AC.
                next = (char)(((jstringBytes[i + 0] & 037) << 12) | ((jstringBytes[i + 1] & 077) << 6) | ((jstringBytes[i + 2] & 077)));
                i += 3;
            } else if ((jstringBytes[i] & 0xc0) == 0xc0) {
                // e.g. C3 A9 gives (3<<6)|0x29 = 0xE9.
                next =  (char)(((jstringBytes[i + 0] & 077) << 6) | ((jstringBytes[i + 1] & 077)));
                i += 2;
            } else {
                next = (char)(jstringBytes[i] & 0xff);
                ++i;
            }
            jstringChars[size++] = next;
        }

        return new String(jstringChars);
    }

    /**
     * Encodes char by char: below 0x80 as one byte, below 0x800 as two, a high surrogate plus the
     * next char as four, and any other char as three. A surrogate as the last char, or a low
     * surrogate where a pair should begin, throws IllegalStateException.
     */
    public static byte[] encodeUtf8(String str)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        {
            char[] chs = str.toCharArray();

            int i;
            for (i = 0; i < chs.length; i++) {
                int ch = chs[i];
                if (ch < 0x80) {
                    os.write(ch);
                } else if (ch < 0x800) {
                    os.write(ch >> 6 | 0xc0);
                    os.write((ch & 0x3f) | 0x80);
                } else if (ch >= 0xd800 && ch <= 0xdfff) {
                    if ((i+1) < chs.length) {
                        ++i;
                        int cd = chs[i];
                        if (ch <= 0xdbff) {
                            // high surrogate
                            ch = ch & 0x03ff;
                            // low surrogate
                            cd = cd & 0x03ff;
                            // e.g. D83D DE00 gives (0x3D<<10 | 0x200) + 0x10000 = 0x1F600, written
                            // as F0 9F 98 80.
                            int uch = (((ch << 10) | cd) + 0x10000);

                            // output four bytes
                            os.write((uch >> 18) | 0xf0);
                            os.write(((uch >> 12) & 0x3f) | 0x80);
                            os.write(((uch >> 6) & 0x3f) | 0x80);
                            os.write((uch & 0x3f) | 0x80);
                        } else {
                            throw new IllegalStateException("invalid UTF-16 codepoint");
                        }
                    } else {
                        throw new IllegalStateException("invalid UTF-16 codepoint");
                    }
                } else {
                    // e.g. 0x20AC becomes E2 82 AC.
                    os.write((ch >> 12) | 0xe0);
                    os.write(((ch >> 6) & 0x3f) | 0x80);
                    os.write((ch & 0x3f) | 0x80);
                }
            }
        }

        return os.toByteArray();
    }

    /**
     * Shifts only 'a' to 'z' to upper case, so the result does not depend on the default locale.
     * It returns the same String object when no char changed.
     */
    public static String toAsciiUpper(String x)
    {
        char[] ys = (x).toCharArray();
        int anyTouch = 0;
        for(int i = 0; i != ys.length; ++i)
        {
            char y = ys[i];
            if('a' <= y && 'z' >= y)
            {
                anyTouch = 1;
                ys[i] = (char)(y- 'a' + 'A');
            }
        }
        if(0 != anyTouch)
            return new String(ys);
        else
            return x;
    }

    /**
     * Mirror of toAsciiUpper for 'A' to 'Z'; letters outside ASCII, such as 'É', are left as they
     * are.
     */
    public static String toAsciiLower(String x)
    {
        char[] ys = (x).toCharArray();
        int anyTouch = 0;
        for(int i = 0; i != ys.length; ++i)
        {
            char y = ys[i];
            if('A' <= y && 'Z' >= y)
            {
                anyTouch = 1;
                ys[i] =  (char)(y - 'A'+ 'a');
            }
        }
        if(0 != anyTouch)
            return new String(ys);
        else
            return x;
    }
    public RemoteFxDecoderFactory(SessionActivity activity)
    {
        this.activity =activity;
    }
    private SessionActivity activity;
    /**
     * The stored activity is not used when creating the decoder.
     */
    @Override
    public final NativeRemoteFxDecoder getDecoder() {

        return new NativeRemoteFxDecoder();
    }
}
