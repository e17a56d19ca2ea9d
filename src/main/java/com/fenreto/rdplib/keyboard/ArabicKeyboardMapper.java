/*
 * Maps characters typed on an Arabic layout to key presses for the remote session. mapPrimaryKey
 * and mapShiftedKey each switch on a Unicode code point. On a match, each makes exactly one
 * sendKeyWithModifiers call, passing a key number and a modifier value and forwarding the down
 * flag, then returns true. Unknown code points send nothing and return false. The covered set
 * includes ASCII digits and punctuation, the Arabic letters U+0621 to U+064A, Arabic marks and
 * punctuation, and a few directional and joining controls.
 */
package com.fenreto.rdplib.keyboard;

import com.fenreto.rdplib.RdplibException;

import unnamed.RdpKeyboard;

public class ArabicKeyboardMapper extends KeyboardMapper {
    @Override
    public final int getLocaleId() {
        // Fixed layout identifier reported for this mapper.
        return 0x10401;
    }

    @Override
    public final String getLanguageName() {
        // Display name for the layout.
        return "Arabic";
    }

    /**
     * Most cases use modifier 0, but several symbols and the marks U+064B to U+0650 use 1 on a key
     * whose plain press gives a letter. For example, key 38 sends U+0645 with 0 and '/' with 1.
     * Key numbers follow PC scan codes: 57 is the space bar and 2 to 11 the digit row.
     */
    @Override
    public final boolean mapPrimaryKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        switch (keycode) {
            case ' ':
                rdpKeyboard.sendKeyWithModifiers(57, 0, down);
                break;
            case '-':
                rdpKeyboard.sendKeyWithModifiers(12, 0, down);
                break;
            // '.' uses key 83, not key 52, which mapShiftedKey pairs with '.' and modifier 1.
            case '.':
                rdpKeyboard.sendKeyWithModifiers(83, 0, down);
                break;
            case '/':
                rdpKeyboard.sendKeyWithModifiers(38, 1, down);
                break;
            case '0':
                rdpKeyboard.sendKeyWithModifiers(11, 0, down);
                break;
            case '1':
                rdpKeyboard.sendKeyWithModifiers(2, 0, down);
                break;
            case '2':
                rdpKeyboard.sendKeyWithModifiers(3, 0, down);
                break;
            case '3':
                rdpKeyboard.sendKeyWithModifiers(4, 0, down);
                break;
            case '4':
                rdpKeyboard.sendKeyWithModifiers(5, 0, down);
                break;
            case '5':
                rdpKeyboard.sendKeyWithModifiers(6, 0, down);
                break;
            case '6':
                rdpKeyboard.sendKeyWithModifiers(7, 0, down);
                break;
            case '7':
                rdpKeyboard.sendKeyWithModifiers(8, 0, down);
                break;
            case '8':
                rdpKeyboard.sendKeyWithModifiers(9, 0, down);
                break;
            case '9':
                rdpKeyboard.sendKeyWithModifiers(10, 0, down);
                break;
            case '=':
                rdpKeyboard.sendKeyWithModifiers(13, 0, down);
                break;
            case '>':
                rdpKeyboard.sendKeyWithModifiers(41, 0, down);
                break;
            case '[':
                rdpKeyboard.sendKeyWithModifiers(33, 1, down);
                break;
            case '\\':
                rdpKeyboard.sendKeyWithModifiers(30, 1, down);
                break;
            case ']':
                rdpKeyboard.sendKeyWithModifiers(32, 1, down);
                break;
            case '~':
                rdpKeyboard.sendKeyWithModifiers(44, 1, down);
                break;
            // U+00D7 and U+00F7 (multiplication and division signs) share keys 24 and 23 with the
            // letters U+062E and U+0647.
            case 0xD7:
                rdpKeyboard.sendKeyWithModifiers(24, 1, down);
                break;
            case 0xF7:
                rdpKeyboard.sendKeyWithModifiers(23, 1, down);
                break;
            // Arabic comma U+060C and semicolon U+061B sit on letter keys with modifier 1.
            case 0x60c:
                rdpKeyboard.sendKeyWithModifiers(37, 1, down);
                break;
            case 0x61b:
                rdpKeyboard.sendKeyWithModifiers(25, 1, down);
                break;
            // U+0621 to U+063A, then U+0641 to U+064A, are the Arabic letters, almost all sent
            // with modifier 0; U+0622, U+0623 and U+0625 are the exceptions that take modifier 1.
            case 0x621:
                rdpKeyboard.sendKeyWithModifiers(45, 0, down);
                break;
            case 0x622:
                rdpKeyboard.sendKeyWithModifiers(49, 1, down);
                break;
            case 0x623:
                rdpKeyboard.sendKeyWithModifiers(35, 1, down);
                break;
            case 0x624:
                rdpKeyboard.sendKeyWithModifiers(46, 0, down);
                break;
            case 0x625:
                rdpKeyboard.sendKeyWithModifiers(21, 1, down);
                break;
            case 0x626:
                rdpKeyboard.sendKeyWithModifiers(44, 0, down);
                break;
            case 0x627:
                rdpKeyboard.sendKeyWithModifiers(35, 0, down);
                break;
            case 0x628:
                rdpKeyboard.sendKeyWithModifiers(33, 0, down);
                break;
            case 0x629:
                rdpKeyboard.sendKeyWithModifiers(50, 0, down);
                break;
            case 0x62a:
                rdpKeyboard.sendKeyWithModifiers(36, 0, down);
                break;
            case 0x62b:
                rdpKeyboard.sendKeyWithModifiers(18, 0, down);
                break;
            case 0x62c:
                rdpKeyboard.sendKeyWithModifiers(26, 0, down);
                break;
            case 0x62d:
                rdpKeyboard.sendKeyWithModifiers(25, 0, down);
                break;
            case 0x62e:
                rdpKeyboard.sendKeyWithModifiers(24, 0, down);
                break;
            case 0x62f:
                rdpKeyboard.sendKeyWithModifiers(27, 0, down);
                break;
            case 0x630:
                rdpKeyboard.sendKeyWithModifiers(43, 0, down);
                break;
            case 0x631:
                rdpKeyboard.sendKeyWithModifiers(47, 0, down);
                break;
            case 0x632:
                rdpKeyboard.sendKeyWithModifiers(52, 0, down);
                break;
            case 0x633:
                rdpKeyboard.sendKeyWithModifiers(31, 0, down);
                break;
            case 0x634:
                rdpKeyboard.sendKeyWithModifiers(30, 0, down);
                break;
            case 0x635:
                rdpKeyboard.sendKeyWithModifiers(17, 0, down);
                break;
            case 0x636:
                rdpKeyboard.sendKeyWithModifiers(16, 0, down);
                break;
            case 0x637:
                rdpKeyboard.sendKeyWithModifiers(40, 0, down);
                break;
            case 0x638:
                rdpKeyboard.sendKeyWithModifiers(53, 0, down);
                break;
            case 0x639:
                rdpKeyboard.sendKeyWithModifiers(22, 0, down);
                break;
            case 0x63a:
                rdpKeyboard.sendKeyWithModifiers(21, 0, down);
                break;
            // Tatweel U+0640 uses key 86.
            case 0x640:
                rdpKeyboard.sendKeyWithModifiers(86, 0, down);
                break;
            case 0x641:
                rdpKeyboard.sendKeyWithModifiers(20, 0, down);
                break;
            case 0x642:
                rdpKeyboard.sendKeyWithModifiers(19, 0, down);
                break;
            case 0x643:
                rdpKeyboard.sendKeyWithModifiers(39, 0, down);
                break;
            case 0x644:
                rdpKeyboard.sendKeyWithModifiers(34, 0, down);
                break;
            case 0x645:
                rdpKeyboard.sendKeyWithModifiers(38, 0, down);
                break;
            case 0x646:
                rdpKeyboard.sendKeyWithModifiers(37, 0, down);
                break;
            case 0x647:
                rdpKeyboard.sendKeyWithModifiers(23, 0, down);
                break;
            case 0x648:
                rdpKeyboard.sendKeyWithModifiers(51, 0, down);
                break;
            case 0x649:
                rdpKeyboard.sendKeyWithModifiers(49, 0, down);
                break;
            case 0x64a:
                rdpKeyboard.sendKeyWithModifiers(32, 0, down);
                break;
            // The harakat U+064B to U+0650 use modifier 1 on letter keys; U+064D has no case and
            // returns false.
            case 0x64b:
                rdpKeyboard.sendKeyWithModifiers(17, 1, down);
                break;
            case 0x64c:
                rdpKeyboard.sendKeyWithModifiers(19, 1, down);
                break;
            case 0x64e:
                rdpKeyboard.sendKeyWithModifiers(16, 1, down);
                break;
            case 0x64f:
                rdpKeyboard.sendKeyWithModifiers(18, 1, down);
                break;
            case 0x650:
                rdpKeyboard.sendKeyWithModifiers(46, 1, down);
                break;
            // The single quotation marks U+2018 and U+2019 are sent with modifier 1.
            case 0x2018:
                rdpKeyboard.sendKeyWithModifiers(22, 1, down);
                break;
            case 0x2019:
                rdpKeyboard.sendKeyWithModifiers(50, 1, down);
                break;
            // Returning false sends no key event for this code point.
            default:
                return false;
        }

        return true;
    }

    /**
     * Holds a second table of code points, with modifiers 1, 2, 3 and 32. '.' and ' ' appear in
     * both tables under different modifiers, so which table is consulted decides what the remote
     * side receives.
     */
    @Override
    public final boolean mapShiftedKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        switch (keycode) {
            // ASCII control codes 0x1B to 0x1D are the only entries sent with modifier 2.
            case 0x1B:
                rdpKeyboard.sendKeyWithModifiers(26, 2, down);
                break;
            case 0x1C:
                rdpKeyboard.sendKeyWithModifiers(40, 2, down);
                break;
            case 0x1D:
                rdpKeyboard.sendKeyWithModifiers(27, 2, down);
                break;
            // Space with modifier 1, unlike the plain space in mapPrimaryKey.
            case ' ':
                rdpKeyboard.sendKeyWithModifiers(57, 1, down);
                break;
            case '!':
                rdpKeyboard.sendKeyWithModifiers(2, 1, down);
                break;
            case '"':
                rdpKeyboard.sendKeyWithModifiers(40, 1, down);
                break;
            case '#':
                rdpKeyboard.sendKeyWithModifiers(4, 1, down);
                break;
            case '$':
                rdpKeyboard.sendKeyWithModifiers(5, 1, down);
                break;
            case '%':
                rdpKeyboard.sendKeyWithModifiers(6, 1, down);
                break;
            case '&':
                rdpKeyboard.sendKeyWithModifiers(8, 1, down);
                break;
            // '(' uses the key of '0' and ')' the key of '9'.
            case '(':
                rdpKeyboard.sendKeyWithModifiers(11, 1, down);
                break;
            case ')':
                rdpKeyboard.sendKeyWithModifiers(10, 1, down);
                break;
            case '*':
                rdpKeyboard.sendKeyWithModifiers(9, 1, down);
                break;
            case '+':
                rdpKeyboard.sendKeyWithModifiers(13, 1, down);
                break;
            case ',':
                rdpKeyboard.sendKeyWithModifiers(51, 1, down);
                break;
            case '.':
                rdpKeyboard.sendKeyWithModifiers(52, 1, down);
                break;
            case ':':
                rdpKeyboard.sendKeyWithModifiers(39, 1, down);
                break;
            case '<':
                rdpKeyboard.sendKeyWithModifiers(41, 1, down);
                break;
            case '@':
                rdpKeyboard.sendKeyWithModifiers(3, 1, down);
                break;
            case '^':
                rdpKeyboard.sendKeyWithModifiers(7, 1, down);
                break;
            case '_':
                rdpKeyboard.sendKeyWithModifiers(12, 1, down);
                break;
            case '{':
                rdpKeyboard.sendKeyWithModifiers(27, 1, down);
                break;
            case '|':
                rdpKeyboard.sendKeyWithModifiers(86, 1, down);
                break;
            case '}':
                rdpKeyboard.sendKeyWithModifiers(26, 1, down);
                break;
            // U+00A4 is the only entry with modifier 32, on key 5, which '$' uses with 1.
            case 0xA4:
                rdpKeyboard.sendKeyWithModifiers(5, 32, down);
                break;
            // Arabic question mark U+061F and shadda U+0651 use modifier 1.
            case 0x61f:
                rdpKeyboard.sendKeyWithModifiers(53, 1, down);
                break;
            case 0x651:
                rdpKeyboard.sendKeyWithModifiers(43, 1, down);
                break;
            // The joiners U+200C and U+200D and the direction marks U+200E and U+200F use modifier
            // 3 on keys 2 to 5.
            case 0x200C:
                rdpKeyboard.sendKeyWithModifiers(3, 3, down);
                break;
            case 0x200D:
                rdpKeyboard.sendKeyWithModifiers(2, 3, down);
                break;
            case 0x200E:
                rdpKeyboard.sendKeyWithModifiers(4, 3, down);
                break;
            case 0x200F:
                rdpKeyboard.sendKeyWithModifiers(5, 3, down);
                break;
            // An unlisted code point produces no key event.
            default:
                return false;
        }

        return true;
    }
}
