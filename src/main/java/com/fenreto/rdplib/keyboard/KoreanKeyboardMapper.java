/*
 * Maps Unicode characters to key events for the layout id that getLocaleId returns; KeyboardMapper
 * stores the one instance it creates under that id. mapPrimaryKey handles space, digits, unshifted
 * punctuation and both letter cases, and mapShiftedKey handles shifted symbols. Each makes at most
 * one sendKeyWithModifiers call on the supplied keyboard and returns whether the character was
 * mapped. Case for case, the two tables carry the same scan codes and flags as
 * JapaneseKeyboardMapper; only the id and the name differ.
 */
package com.fenreto.rdplib.keyboard;

import com.fenreto.rdplib.RdplibException;

import unnamed.RdpKeyboard;

/**
 * Stateless, so the instance the registry builds at class load can be handed to every caller of
 * forLayoutId.
 */
public class KoreanKeyboardMapper extends KeyboardMapper {

  /**
   * Returns the registry key for this mapper; forLayoutId with this value returns the registered
   * instance, and getKeyboardId reports the same number.
   */
  @Override
public final int getLocaleId() {
    return 0x00000412;
  }

  /**
   * Display label only; the registry never looks mappers up by name.
   */
  @Override
public final String getLanguageName() {
    return "Korean";
  }

  /**
   * Sends one event for a listed character and returns true; returns false with no event
   * otherwise. An RdplibException thrown by sendKeyWithModifiers passes straight out. isPressed is
   * forwarded as given, so key down and key up each take their own call.
   */
  @Override
public final boolean mapPrimaryKey(RdpKeyboard aKeyboard, int aUnicodeChar, boolean isPressed) throws RdplibException {
    // Initialised to true so that only the default case needs to change it.
    boolean sent = true;
    // Each mapped character is sent as a scan code plus a shift flag (1 = shift down).
    switch (aUnicodeChar) {
    // Space goes out as 57 with flag 0; the shifted table sends 57 with flag 1.
    case ' ':
      aKeyboard.sendKeyWithModifiers(57, 0, isPressed);
      break;
    case '\'':
      aKeyboard.sendKeyWithModifiers(40, 0, isPressed);
      break;
    case ',':
      aKeyboard.sendKeyWithModifiers(51, 0, isPressed);
      break;
    case '-':
      aKeyboard.sendKeyWithModifiers(12, 0, isPressed);
      break;
    case '.':
      aKeyboard.sendKeyWithModifiers(52, 0, isPressed);
      break;
    case '/':
      aKeyboard.sendKeyWithModifiers(53, 0, isPressed);
      break;
    // '0' sends 11, one past '9' at 10, because the digit codes start at 2 for '1'; '7', for
    // example, sends 8.
    case '0':
      aKeyboard.sendKeyWithModifiers(11, 0, isPressed);
      break;
    case '1':
      aKeyboard.sendKeyWithModifiers(2, 0, isPressed);
      break;
    case '2':
      aKeyboard.sendKeyWithModifiers(3, 0, isPressed);
      break;
    case '3':
      aKeyboard.sendKeyWithModifiers(4, 0, isPressed);
      break;
    case '4':
      aKeyboard.sendKeyWithModifiers(5, 0, isPressed);
      break;
    case '5':
      aKeyboard.sendKeyWithModifiers(6, 0, isPressed);
      break;
    case '6':
      aKeyboard.sendKeyWithModifiers(7, 0, isPressed);
      break;
    case '7':
      aKeyboard.sendKeyWithModifiers(8, 0, isPressed);
      break;
    case '8':
      aKeyboard.sendKeyWithModifiers(9, 0, isPressed);
      break;
    case '9':
      aKeyboard.sendKeyWithModifiers(10, 0, isPressed);
      break;
    // ';' and '=' pair with ':' (39) and '+' (13) in mapShiftedKey.
    case ';':
      aKeyboard.sendKeyWithModifiers(39, 0, isPressed);
      break;
    case '=':
      aKeyboard.sendKeyWithModifiers(13, 0, isPressed);
      break;
    // Each capital uses its lowercase letter's code with flag 1, e.g. 'M' sends 50 with 1 and 'm'
    // sends 50 with 0, so a letter's two cases must change together.
    case 'A':
      aKeyboard.sendKeyWithModifiers(30, 1, isPressed);
      break;
    case 'B':
      aKeyboard.sendKeyWithModifiers(48, 1, isPressed);
      break;
    case 'C':
      aKeyboard.sendKeyWithModifiers(46, 1, isPressed);
      break;
    case 'D':
      aKeyboard.sendKeyWithModifiers(32, 1, isPressed);
      break;
    case 'E':
      aKeyboard.sendKeyWithModifiers(18, 1, isPressed);
      break;
    case 'F':
      aKeyboard.sendKeyWithModifiers(33, 1, isPressed);
      break;
    case 'G':
      aKeyboard.sendKeyWithModifiers(34, 1, isPressed);
      break;
    case 'H':
      aKeyboard.sendKeyWithModifiers(35, 1, isPressed);
      break;
    case 'I':
      aKeyboard.sendKeyWithModifiers(23, 1, isPressed);
      break;
    case 'J':
      aKeyboard.sendKeyWithModifiers(36, 1, isPressed);
      break;
    case 'K':
      aKeyboard.sendKeyWithModifiers(37, 1, isPressed);
      break;
    case 'L':
      aKeyboard.sendKeyWithModifiers(38, 1, isPressed);
      break;
    case 'M':
      aKeyboard.sendKeyWithModifiers(50, 1, isPressed);
      break;
    case 'N':
      aKeyboard.sendKeyWithModifiers(49, 1, isPressed);
      break;
    case 'O':
      aKeyboard.sendKeyWithModifiers(24, 1, isPressed);
      break;
    case 'P':
      aKeyboard.sendKeyWithModifiers(25, 1, isPressed);
      break;
    case 'Q':
      aKeyboard.sendKeyWithModifiers(16, 1, isPressed);
      break;
    case 'R':
      aKeyboard.sendKeyWithModifiers(19, 1, isPressed);
      break;
    case 'S':
      aKeyboard.sendKeyWithModifiers(31, 1, isPressed);
      break;
    case 'T':
      aKeyboard.sendKeyWithModifiers(20, 1, isPressed);
      break;
    case 'U':
      aKeyboard.sendKeyWithModifiers(22, 1, isPressed);
      break;
    case 'V':
      aKeyboard.sendKeyWithModifiers(47, 1, isPressed);
      break;
    case 'W':
      aKeyboard.sendKeyWithModifiers(17, 1, isPressed);
      break;
    case 'X':
      aKeyboard.sendKeyWithModifiers(45, 1, isPressed);
      break;
    case 'Y':
      aKeyboard.sendKeyWithModifiers(21, 1, isPressed);
      break;
    case 'Z':
      aKeyboard.sendKeyWithModifiers(44, 1, isPressed);
      break;
    // Sent unshifted; the same codes 26, 43, 27 and 41 with flag 1 give '{', '|', '}' and '~' in
    // mapShiftedKey.
    case '[':
      aKeyboard.sendKeyWithModifiers(26, 0, isPressed);
      break;
    case '\\':
      aKeyboard.sendKeyWithModifiers(43, 0, isPressed);
      break;
    case ']':
      aKeyboard.sendKeyWithModifiers(27, 0, isPressed);
      break;
    case '`':
      aKeyboard.sendKeyWithModifiers(41, 0, isPressed);
      break;
    // Lowercase letters use the capital codes with flag 0, e.g. 'a' is 30 and 'w' is 17.
    case 'a':
      aKeyboard.sendKeyWithModifiers(30, 0, isPressed);
      break;
    case 'b':
      aKeyboard.sendKeyWithModifiers(48, 0, isPressed);
      break;
    case 'c':
      aKeyboard.sendKeyWithModifiers(46, 0, isPressed);
      break;
    case 'd':
      aKeyboard.sendKeyWithModifiers(32, 0, isPressed);
      break;
    case 'e':
      aKeyboard.sendKeyWithModifiers(18, 0, isPressed);
      break;
    case 'f':
      aKeyboard.sendKeyWithModifiers(33, 0, isPressed);
      break;
    case 'g':
      aKeyboard.sendKeyWithModifiers(34, 0, isPressed);
      break;
    case 'h':
      aKeyboard.sendKeyWithModifiers(35, 0, isPressed);
      break;
    case 'i':
      aKeyboard.sendKeyWithModifiers(23, 0, isPressed);
      break;
    case 'j':
      aKeyboard.sendKeyWithModifiers(36, 0, isPressed);
      break;
    case 'k':
      aKeyboard.sendKeyWithModifiers(37, 0, isPressed);
      break;
    case 'l':
      aKeyboard.sendKeyWithModifiers(38, 0, isPressed);
      break;
    case 'm':
      aKeyboard.sendKeyWithModifiers(50, 0, isPressed);
      break;
    case 'n':
      aKeyboard.sendKeyWithModifiers(49, 0, isPressed);
      break;
    case 'o':
      aKeyboard.sendKeyWithModifiers(24, 0, isPressed);
      break;
    case 'p':
      aKeyboard.sendKeyWithModifiers(25, 0, isPressed);
      break;
    case 'q':
      aKeyboard.sendKeyWithModifiers(16, 0, isPressed);
      break;
    case 'r':
      aKeyboard.sendKeyWithModifiers(19, 0, isPressed);
      break;
    case 's':
      aKeyboard.sendKeyWithModifiers(31, 0, isPressed);
      break;
    case 't':
      aKeyboard.sendKeyWithModifiers(20, 0, isPressed);
      break;
    case 'u':
      aKeyboard.sendKeyWithModifiers(22, 0, isPressed);
      break;
    case 'v':
      aKeyboard.sendKeyWithModifiers(47, 0, isPressed);
      break;
    case 'w':
      aKeyboard.sendKeyWithModifiers(17, 0, isPressed);
      break;
    case 'x':
      aKeyboard.sendKeyWithModifiers(45, 0, isPressed);
      break;
    case 'y':
      aKeyboard.sendKeyWithModifiers(21, 0, isPressed);
      break;
    case 'z':
      aKeyboard.sendKeyWithModifiers(44, 0, isPressed);
      break;
    // Reached by every character not listed, including all non-ASCII input; nothing is sent.
    default:
      sent = false;
      break;
    }
    return sent;
  }

  /**
   * Sends flag 1 for every entry and returns true, or false for unlisted characters, with the same
   * exception behaviour as mapPrimaryKey. Letters and digits are not listed, so they return false
   * here.
   */
  @Override
public final boolean mapShiftedKey(RdpKeyboard aKeyboard, int aUnicodeChar, boolean isPressed) throws RdplibException {
    boolean sent = true;
    // Each mapped character is sent as a scan code plus a shift flag (1 = shift down).
    switch (aUnicodeChar) {
    // Space is listed in both tables on code 57, differing only in the flag.
    case ' ':
      aKeyboard.sendKeyWithModifiers(57, 1, isPressed);
      break;
    // The digit-row symbols reuse the digit codes: '!' is 2 like '1', '#' is 4 like '3', '^' is 7
    // like '6' and ')' is 11 like '0'.
    case '!':
      aKeyboard.sendKeyWithModifiers(2, 1, isPressed);
      break;
    case '"':
      aKeyboard.sendKeyWithModifiers(40, 1, isPressed);
      break;
    case '#':
      aKeyboard.sendKeyWithModifiers(4, 1, isPressed);
      break;
    case '$':
      aKeyboard.sendKeyWithModifiers(5, 1, isPressed);
      break;
    case '%':
      aKeyboard.sendKeyWithModifiers(6, 1, isPressed);
      break;
    case '&':
      aKeyboard.sendKeyWithModifiers(8, 1, isPressed);
      break;
    case '(':
      aKeyboard.sendKeyWithModifiers(10, 1, isPressed);
      break;
    case ')':
      aKeyboard.sendKeyWithModifiers(11, 1, isPressed);
      break;
    case '*':
      aKeyboard.sendKeyWithModifiers(9, 1, isPressed);
      break;
    case '+':
      aKeyboard.sendKeyWithModifiers(13, 1, isPressed);
      break;
    // mapPrimaryKey sends '.' as 52 with flag 0, while this branch sends 83 with flag 1, so the
    // outcome for '.' depends on which method is invoked.
    case '.':
      aKeyboard.sendKeyWithModifiers(83, 1, isPressed);
      break;
    case ':':
      aKeyboard.sendKeyWithModifiers(39, 1, isPressed);
      break;
    // '<', '>' and '?' reuse 51, 52 and 53, the codes of ',', '.' and '/' in mapPrimaryKey, so a
    // change to those keys belongs in both methods.
    case '<':
      aKeyboard.sendKeyWithModifiers(51, 1, isPressed);
      break;
    case '>':
      aKeyboard.sendKeyWithModifiers(52, 1, isPressed);
      break;
    case '?':
      aKeyboard.sendKeyWithModifiers(53, 1, isPressed);
      break;
    case '@':
      aKeyboard.sendKeyWithModifiers(3, 1, isPressed);
      break;
    case '^':
      aKeyboard.sendKeyWithModifiers(7, 1, isPressed);
      break;
    // '_' shares 12 with '-', and '+' above shares 13 with '='.
    case '_':
      aKeyboard.sendKeyWithModifiers(12, 1, isPressed);
      break;
    case '{':
      aKeyboard.sendKeyWithModifiers(26, 1, isPressed);
      break;
    case '|':
      aKeyboard.sendKeyWithModifiers(43, 1, isPressed);
      break;
    case '}':
      aKeyboard.sendKeyWithModifiers(27, 1, isPressed);
      break;
    case '~':
      aKeyboard.sendKeyWithModifiers(41, 1, isPressed);
      break;
    default:
      sent = false;
      break;
    }
    return sent;
  }
}
