package com.fenreto.rdplib.keyboard;

import com.fenreto.rdplib.RdplibException;

import unnamed.RdpKeyboard;

/**
 * Maps characters to set-1 scan codes for the Windows keyboard layout
 * "Russian" (KLID 00000419). Modifier bits: 1 = Shift, 32 = AltGr, 33 = Shift+AltGr.
 * Characters that need a dead key are not mapped, so they take the Unicode or unmapped path.
 */
public class RussianKeyboardMapper extends KeyboardMapper {
    @Override
    public final int getLocaleId() {
        return 0x419;
    }

    @Override
    public final String getLanguageName() {
        return "Russian";
    }

    @Override
    public final boolean mapPrimaryKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        switch (keycode) {
            case ' ':
                rdpKeyboard.sendKeyWithModifiers(57, 0, down);
                break;
            case '-':
                rdpKeyboard.sendKeyWithModifiers(12, 0, down);
                break;
            case '.':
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
            case '=':
                rdpKeyboard.sendKeyWithModifiers(13, 0, down);
                break;
            case '\\':
                rdpKeyboard.sendKeyWithModifiers(43, 0, down);
                break;
            case 0x401:
                rdpKeyboard.sendKeyWithModifiers(41, 1, down);
                break;
            case 0x410:
                rdpKeyboard.sendKeyWithModifiers(33, 1, down);
                break;
            case 0x411:
                rdpKeyboard.sendKeyWithModifiers(51, 1, down);
                break;
            case 0x412:
                rdpKeyboard.sendKeyWithModifiers(32, 1, down);
                break;
            case 0x413:
                rdpKeyboard.sendKeyWithModifiers(22, 1, down);
                break;
            case 0x414:
                rdpKeyboard.sendKeyWithModifiers(38, 1, down);
                break;
            case 0x415:
                rdpKeyboard.sendKeyWithModifiers(20, 1, down);
                break;
            case 0x416:
                rdpKeyboard.sendKeyWithModifiers(39, 1, down);
                break;
            case 0x417:
                rdpKeyboard.sendKeyWithModifiers(25, 1, down);
                break;
            case 0x418:
                rdpKeyboard.sendKeyWithModifiers(48, 1, down);
                break;
            case 0x419:
                rdpKeyboard.sendKeyWithModifiers(16, 1, down);
                break;
            case 0x41a:
                rdpKeyboard.sendKeyWithModifiers(19, 1, down);
                break;
            case 0x41b:
                rdpKeyboard.sendKeyWithModifiers(37, 1, down);
                break;
            case 0x41c:
                rdpKeyboard.sendKeyWithModifiers(47, 1, down);
                break;
            case 0x41d:
                rdpKeyboard.sendKeyWithModifiers(21, 1, down);
                break;
            case 0x41e:
                rdpKeyboard.sendKeyWithModifiers(36, 1, down);
                break;
            case 0x41f:
                rdpKeyboard.sendKeyWithModifiers(34, 1, down);
                break;
            case 0x420:
                rdpKeyboard.sendKeyWithModifiers(35, 1, down);
                break;
            case 0x421:
                rdpKeyboard.sendKeyWithModifiers(46, 1, down);
                break;
            case 0x422:
                rdpKeyboard.sendKeyWithModifiers(49, 1, down);
                break;
            case 0x423:
                rdpKeyboard.sendKeyWithModifiers(18, 1, down);
                break;
            case 0x424:
                rdpKeyboard.sendKeyWithModifiers(30, 1, down);
                break;
            case 0x425:
                rdpKeyboard.sendKeyWithModifiers(26, 1, down);
                break;
            case 0x426:
                rdpKeyboard.sendKeyWithModifiers(17, 1, down);
                break;
            case 0x427:
                rdpKeyboard.sendKeyWithModifiers(45, 1, down);
                break;
            case 0x428:
                rdpKeyboard.sendKeyWithModifiers(23, 1, down);
                break;
            case 0x429:
                rdpKeyboard.sendKeyWithModifiers(24, 1, down);
                break;
            case 0x42a:
                rdpKeyboard.sendKeyWithModifiers(27, 1, down);
                break;
            case 0x42b:
                rdpKeyboard.sendKeyWithModifiers(31, 1, down);
                break;
            case 0x42c:
                rdpKeyboard.sendKeyWithModifiers(50, 1, down);
                break;
            case 0x42d:
                rdpKeyboard.sendKeyWithModifiers(40, 1, down);
                break;
            case 0x42e:
                rdpKeyboard.sendKeyWithModifiers(52, 1, down);
                break;
            case 0x42f:
                rdpKeyboard.sendKeyWithModifiers(44, 1, down);
                break;
            case 0x430:
                rdpKeyboard.sendKeyWithModifiers(33, 0, down);
                break;
            case 0x431:
                rdpKeyboard.sendKeyWithModifiers(51, 0, down);
                break;
            case 0x432:
                rdpKeyboard.sendKeyWithModifiers(32, 0, down);
                break;
            case 0x433:
                rdpKeyboard.sendKeyWithModifiers(22, 0, down);
                break;
            case 0x434:
                rdpKeyboard.sendKeyWithModifiers(38, 0, down);
                break;
            case 0x435:
                rdpKeyboard.sendKeyWithModifiers(20, 0, down);
                break;
            case 0x436:
                rdpKeyboard.sendKeyWithModifiers(39, 0, down);
                break;
            case 0x437:
                rdpKeyboard.sendKeyWithModifiers(25, 0, down);
                break;
            case 0x438:
                rdpKeyboard.sendKeyWithModifiers(48, 0, down);
                break;
            case 0x439:
                rdpKeyboard.sendKeyWithModifiers(16, 0, down);
                break;
            case 0x43a:
                rdpKeyboard.sendKeyWithModifiers(19, 0, down);
                break;
            case 0x43b:
                rdpKeyboard.sendKeyWithModifiers(37, 0, down);
                break;
            case 0x43c:
                rdpKeyboard.sendKeyWithModifiers(47, 0, down);
                break;
            case 0x43d:
                rdpKeyboard.sendKeyWithModifiers(21, 0, down);
                break;
            case 0x43e:
                rdpKeyboard.sendKeyWithModifiers(36, 0, down);
                break;
            case 0x43f:
                rdpKeyboard.sendKeyWithModifiers(34, 0, down);
                break;
            case 0x440:
                rdpKeyboard.sendKeyWithModifiers(35, 0, down);
                break;
            case 0x441:
                rdpKeyboard.sendKeyWithModifiers(46, 0, down);
                break;
            case 0x442:
                rdpKeyboard.sendKeyWithModifiers(49, 0, down);
                break;
            case 0x443:
                rdpKeyboard.sendKeyWithModifiers(18, 0, down);
                break;
            case 0x444:
                rdpKeyboard.sendKeyWithModifiers(30, 0, down);
                break;
            case 0x445:
                rdpKeyboard.sendKeyWithModifiers(26, 0, down);
                break;
            case 0x446:
                rdpKeyboard.sendKeyWithModifiers(17, 0, down);
                break;
            case 0x447:
                rdpKeyboard.sendKeyWithModifiers(45, 0, down);
                break;
            case 0x448:
                rdpKeyboard.sendKeyWithModifiers(23, 0, down);
                break;
            case 0x449:
                rdpKeyboard.sendKeyWithModifiers(24, 0, down);
                break;
            case 0x44a:
                rdpKeyboard.sendKeyWithModifiers(27, 0, down);
                break;
            case 0x44b:
                rdpKeyboard.sendKeyWithModifiers(31, 0, down);
                break;
            case 0x44c:
                rdpKeyboard.sendKeyWithModifiers(50, 0, down);
                break;
            case 0x44d:
                rdpKeyboard.sendKeyWithModifiers(40, 0, down);
                break;
            case 0x44e:
                rdpKeyboard.sendKeyWithModifiers(52, 0, down);
                break;
            case 0x44f:
                rdpKeyboard.sendKeyWithModifiers(44, 0, down);
                break;
            case 0x451:
                rdpKeyboard.sendKeyWithModifiers(41, 0, down);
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
            case '%':
                rdpKeyboard.sendKeyWithModifiers(6, 1, down);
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
            case ',':
                rdpKeyboard.sendKeyWithModifiers(53, 1, down);
                break;
            case '/':
                rdpKeyboard.sendKeyWithModifiers(43, 1, down);
                break;
            case ':':
                rdpKeyboard.sendKeyWithModifiers(7, 1, down);
                break;
            case ';':
                rdpKeyboard.sendKeyWithModifiers(5, 1, down);
                break;
            case '?':
                rdpKeyboard.sendKeyWithModifiers(8, 1, down);
                break;
            case '_':
                rdpKeyboard.sendKeyWithModifiers(12, 1, down);
                break;
            case 0x20bd:
                rdpKeyboard.sendKeyWithModifiers(9, 32, down);
                break;
            case 0x2116:
                rdpKeyboard.sendKeyWithModifiers(4, 1, down);
                break;
            default:
                return false;
        }

        return true;
    }
}
