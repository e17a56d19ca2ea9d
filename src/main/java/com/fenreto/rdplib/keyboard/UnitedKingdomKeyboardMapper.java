package com.fenreto.rdplib.keyboard;

import com.fenreto.rdplib.RdplibException;

import unnamed.RdpKeyboard;

/**
 * Maps characters to set-1 scan codes for the Windows keyboard layout
 * "English (United Kingdom)" (KLID 00000809). Modifier bits: 1 = Shift, 32 = AltGr, 33 = Shift+AltGr.
 * Characters that need a dead key are not mapped, so they take the Unicode or unmapped path.
 */
public class UnitedKingdomKeyboardMapper extends KeyboardMapper {
    @Override
    public final int getLocaleId() {
        return 0x809;
    }

    @Override
    public final String getLanguageName() {
        return "English (United Kingdom)";
    }

    @Override
    public final boolean mapPrimaryKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        switch (keycode) {
            case ' ':
                rdpKeyboard.sendKeyWithModifiers(57, 0, down);
                break;
            case '#':
                rdpKeyboard.sendKeyWithModifiers(43, 0, down);
                break;
            case '\'':
                rdpKeyboard.sendKeyWithModifiers(40, 0, down);
                break;
            case ',':
                rdpKeyboard.sendKeyWithModifiers(51, 0, down);
                break;
            case '-':
                rdpKeyboard.sendKeyWithModifiers(12, 0, down);
                break;
            case '.':
                rdpKeyboard.sendKeyWithModifiers(52, 0, down);
                break;
            case '/':
                rdpKeyboard.sendKeyWithModifiers(53, 0, down);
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
            case ';':
                rdpKeyboard.sendKeyWithModifiers(39, 0, down);
                break;
            case '=':
                rdpKeyboard.sendKeyWithModifiers(13, 0, down);
                break;
            case 'A':
                rdpKeyboard.sendKeyWithModifiers(30, 1, down);
                break;
            case 'B':
                rdpKeyboard.sendKeyWithModifiers(48, 1, down);
                break;
            case 'C':
                rdpKeyboard.sendKeyWithModifiers(46, 1, down);
                break;
            case 'D':
                rdpKeyboard.sendKeyWithModifiers(32, 1, down);
                break;
            case 'E':
                rdpKeyboard.sendKeyWithModifiers(18, 1, down);
                break;
            case 'F':
                rdpKeyboard.sendKeyWithModifiers(33, 1, down);
                break;
            case 'G':
                rdpKeyboard.sendKeyWithModifiers(34, 1, down);
                break;
            case 'H':
                rdpKeyboard.sendKeyWithModifiers(35, 1, down);
                break;
            case 'I':
                rdpKeyboard.sendKeyWithModifiers(23, 1, down);
                break;
            case 'J':
                rdpKeyboard.sendKeyWithModifiers(36, 1, down);
                break;
            case 'K':
                rdpKeyboard.sendKeyWithModifiers(37, 1, down);
                break;
            case 'L':
                rdpKeyboard.sendKeyWithModifiers(38, 1, down);
                break;
            case 'M':
                rdpKeyboard.sendKeyWithModifiers(50, 1, down);
                break;
            case 'N':
                rdpKeyboard.sendKeyWithModifiers(49, 1, down);
                break;
            case 'O':
                rdpKeyboard.sendKeyWithModifiers(24, 1, down);
                break;
            case 'P':
                rdpKeyboard.sendKeyWithModifiers(25, 1, down);
                break;
            case 'Q':
                rdpKeyboard.sendKeyWithModifiers(16, 1, down);
                break;
            case 'R':
                rdpKeyboard.sendKeyWithModifiers(19, 1, down);
                break;
            case 'S':
                rdpKeyboard.sendKeyWithModifiers(31, 1, down);
                break;
            case 'T':
                rdpKeyboard.sendKeyWithModifiers(20, 1, down);
                break;
            case 'U':
                rdpKeyboard.sendKeyWithModifiers(22, 1, down);
                break;
            case 'V':
                rdpKeyboard.sendKeyWithModifiers(47, 1, down);
                break;
            case 'W':
                rdpKeyboard.sendKeyWithModifiers(17, 1, down);
                break;
            case 'X':
                rdpKeyboard.sendKeyWithModifiers(45, 1, down);
                break;
            case 'Y':
                rdpKeyboard.sendKeyWithModifiers(21, 1, down);
                break;
            case 'Z':
                rdpKeyboard.sendKeyWithModifiers(44, 1, down);
                break;
            case '[':
                rdpKeyboard.sendKeyWithModifiers(26, 0, down);
                break;
            case '\\':
                rdpKeyboard.sendKeyWithModifiers(86, 0, down);
                break;
            case ']':
                rdpKeyboard.sendKeyWithModifiers(27, 0, down);
                break;
            case '`':
                rdpKeyboard.sendKeyWithModifiers(41, 0, down);
                break;
            case 'a':
                rdpKeyboard.sendKeyWithModifiers(30, 0, down);
                break;
            case 'b':
                rdpKeyboard.sendKeyWithModifiers(48, 0, down);
                break;
            case 'c':
                rdpKeyboard.sendKeyWithModifiers(46, 0, down);
                break;
            case 'd':
                rdpKeyboard.sendKeyWithModifiers(32, 0, down);
                break;
            case 'e':
                rdpKeyboard.sendKeyWithModifiers(18, 0, down);
                break;
            case 'f':
                rdpKeyboard.sendKeyWithModifiers(33, 0, down);
                break;
            case 'g':
                rdpKeyboard.sendKeyWithModifiers(34, 0, down);
                break;
            case 'h':
                rdpKeyboard.sendKeyWithModifiers(35, 0, down);
                break;
            case 'i':
                rdpKeyboard.sendKeyWithModifiers(23, 0, down);
                break;
            case 'j':
                rdpKeyboard.sendKeyWithModifiers(36, 0, down);
                break;
            case 'k':
                rdpKeyboard.sendKeyWithModifiers(37, 0, down);
                break;
            case 'l':
                rdpKeyboard.sendKeyWithModifiers(38, 0, down);
                break;
            case 'm':
                rdpKeyboard.sendKeyWithModifiers(50, 0, down);
                break;
            case 'n':
                rdpKeyboard.sendKeyWithModifiers(49, 0, down);
                break;
            case 'o':
                rdpKeyboard.sendKeyWithModifiers(24, 0, down);
                break;
            case 'p':
                rdpKeyboard.sendKeyWithModifiers(25, 0, down);
                break;
            case 'q':
                rdpKeyboard.sendKeyWithModifiers(16, 0, down);
                break;
            case 'r':
                rdpKeyboard.sendKeyWithModifiers(19, 0, down);
                break;
            case 's':
                rdpKeyboard.sendKeyWithModifiers(31, 0, down);
                break;
            case 't':
                rdpKeyboard.sendKeyWithModifiers(20, 0, down);
                break;
            case 'u':
                rdpKeyboard.sendKeyWithModifiers(22, 0, down);
                break;
            case 'v':
                rdpKeyboard.sendKeyWithModifiers(47, 0, down);
                break;
            case 'w':
                rdpKeyboard.sendKeyWithModifiers(17, 0, down);
                break;
            case 'x':
                rdpKeyboard.sendKeyWithModifiers(45, 0, down);
                break;
            case 'y':
                rdpKeyboard.sendKeyWithModifiers(21, 0, down);
                break;
            case 'z':
                rdpKeyboard.sendKeyWithModifiers(44, 0, down);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public final boolean mapShiftedKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        switch (keycode) {
            case ' ':
                rdpKeyboard.sendKeyWithModifiers(57, 1, down);
                break;
            case '!':
                rdpKeyboard.sendKeyWithModifiers(2, 1, down);
                break;
            case '"':
                rdpKeyboard.sendKeyWithModifiers(3, 1, down);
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
            case '(':
                rdpKeyboard.sendKeyWithModifiers(10, 1, down);
                break;
            case ')':
                rdpKeyboard.sendKeyWithModifiers(11, 1, down);
                break;
            case '*':
                rdpKeyboard.sendKeyWithModifiers(9, 1, down);
                break;
            case '+':
                rdpKeyboard.sendKeyWithModifiers(13, 1, down);
                break;
            case ':':
                rdpKeyboard.sendKeyWithModifiers(39, 1, down);
                break;
            case '<':
                rdpKeyboard.sendKeyWithModifiers(51, 1, down);
                break;
            case '>':
                rdpKeyboard.sendKeyWithModifiers(52, 1, down);
                break;
            case '?':
                rdpKeyboard.sendKeyWithModifiers(53, 1, down);
                break;
            case '@':
                rdpKeyboard.sendKeyWithModifiers(40, 1, down);
                break;
            case '^':
                rdpKeyboard.sendKeyWithModifiers(7, 1, down);
                break;
            case '_':
                rdpKeyboard.sendKeyWithModifiers(12, 1, down);
                break;
            case '{':
                rdpKeyboard.sendKeyWithModifiers(26, 1, down);
                break;
            case '|':
                rdpKeyboard.sendKeyWithModifiers(86, 1, down);
                break;
            case '}':
                rdpKeyboard.sendKeyWithModifiers(27, 1, down);
                break;
            case '~':
                rdpKeyboard.sendKeyWithModifiers(43, 1, down);
                break;
            case 0xA3:
                rdpKeyboard.sendKeyWithModifiers(4, 1, down);
                break;
            case 0xA6:
                rdpKeyboard.sendKeyWithModifiers(41, 32, down);
                break;
            case 0xAC:
                rdpKeyboard.sendKeyWithModifiers(41, 1, down);
                break;
            case 0xC1:
                rdpKeyboard.sendKeyWithModifiers(30, 33, down);
                break;
            case 0xC9:
                rdpKeyboard.sendKeyWithModifiers(18, 33, down);
                break;
            case 0xCD:
                rdpKeyboard.sendKeyWithModifiers(23, 33, down);
                break;
            case 0xD3:
                rdpKeyboard.sendKeyWithModifiers(24, 33, down);
                break;
            case 0xDA:
                rdpKeyboard.sendKeyWithModifiers(22, 33, down);
                break;
            case 0xE1:
                rdpKeyboard.sendKeyWithModifiers(30, 32, down);
                break;
            case 0xE9:
                rdpKeyboard.sendKeyWithModifiers(18, 32, down);
                break;
            case 0xED:
                rdpKeyboard.sendKeyWithModifiers(23, 32, down);
                break;
            case 0xF3:
                rdpKeyboard.sendKeyWithModifiers(24, 32, down);
                break;
            case 0xFA:
                rdpKeyboard.sendKeyWithModifiers(22, 32, down);
                break;
            case 0x20ac:
                rdpKeyboard.sendKeyWithModifiers(5, 32, down);
                break;
            default:
                return false;
        }

        return true;
    }
}
