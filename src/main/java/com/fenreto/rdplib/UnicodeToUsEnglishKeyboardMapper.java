/*
 * Translates a printable ASCII code point into a single key event on an IbmEnhRdpKeyboard for the
 * US English layout. mapUnicodeToRdpKeyboard picks a key number and a 0/1 second argument for each
 * character, and passes the caller's down flag straight to sendKey, so a press and its release are
 * two separate calls. Characters on the same physical key share the key number and differ only in
 * that second argument, e.g. '1' is (2, 0) and '!' is (2, 1). getInputLocale reports the locale
 * identifier that goes with this table.
 */
package com.fenreto.rdplib;

import java.io.IOException;

/**
 * A UnicodeKeyboardMapper for the US English keyboard.
 *
 */
public class UnicodeToUsEnglishKeyboardMapper implements
                                          UnicodeKeyboardMapper 
{
	/**
	 * 1033 is the Windows locale identifier for US English, and it has to agree with the layout
	 * encoded in mapUnicodeToRdpKeyboard.
	 */
	@Override
	public int getInputLocale()
	{
		// en-US
		return 1033;
	}

	/**
	 * Returns true when the code point is in the table and one sendKey call was made, and false
	 * otherwise with nothing sent; an exception from sendKey propagates before any result is
	 * returned.
	 */
	@Override
	public boolean
	mapUnicodeToRdpKeyboard(
							IbmEnhRdpKeyboard ibmEnhRdpKeyboard,
							int unicode, boolean down) throws IOException, RdplibException, InterruptedException
	{
		// Stays false unless a case below matches, which is how the caller learns the character
		// could not be mapped.
		boolean result = false;


		// The cases cover each code point from 0x20 to 0x7E, with no handling for control
		// characters, surrogates or anything above 0x7E.
		switch(unicode)
		{
		
		// Space uses key number 61 with second argument 0.
		case 0x20://<SPACE>
			ibmEnhRdpKeyboard.sendKey(61, 0, down);
			result = true;
			break;
	
		// Symbols above the digit row reuse the digit's key number with 1, e.g. '!' on key 2 like
		// '1', and '#' on key 4 like '3'.
		case 0x21://!
			ibmEnhRdpKeyboard.sendKey(2, 1, down);
			result = true;
			break;
	
		
				// Double quote shares key 41 with the apostrophe at 0x27, taking 1 instead of 0.
				case 0x22://"
				ibmEnhRdpKeyboard.sendKey(41, 1, down);
				result = true;
				break;

		case 0x23://#
			ibmEnhRdpKeyboard.sendKey(4, 1, down);
			result = true;
			break;
	
		case 0x24://$
			ibmEnhRdpKeyboard.sendKey(5, 1, down);
			result = true;
			break;
	
		case 0x25://%
			ibmEnhRdpKeyboard.sendKey(6, 1, down);
			result = true;
			break;
	
		case 0x26://&
			ibmEnhRdpKeyboard.sendKey(8, 1, down);
			result = true;
			break;
	
		case 0x27://'
			ibmEnhRdpKeyboard.sendKey(41, 0, down);
			result = true;
			break;
	
		case 0x28://(
			ibmEnhRdpKeyboard.sendKey(10, 1, down);
			result = true;
			break;
	
		case 0x29://)
			ibmEnhRdpKeyboard.sendKey(11, 1, down);
			result = true;
			break;
	
		case 0x2a://*
			ibmEnhRdpKeyboard.sendKey(9, 1, down);
			result = true;
			break;
	
		case 0x2b://+
			ibmEnhRdpKeyboard.sendKey(13, 1, down);
			result = true;
			break;
	
		case 0x2c://,
			ibmEnhRdpKeyboard.sendKey(53, 0, down);
			result = true;
			break;
	
		case 0x2d://-
			ibmEnhRdpKeyboard.sendKey(12, 0, down);
			result = true;
			break;
	
		case 0x2e://. 
			ibmEnhRdpKeyboard.sendKey(54, 0, down);
			result = true;
			break;
	
		case 0x2f:// /
			ibmEnhRdpKeyboard.sendKey(55, 0, down);
		result = true;
			break;
	
		// Digits '1' to '9' map to key numbers 2 to 10 (the digit plus one, e.g. '5' to 6), and
		// '0' follows '9' on key 11.
		case 0x30:// 0
			ibmEnhRdpKeyboard.sendKey(11, 0, down);
			result = true;
			break;
	
		case 0x31://1
			ibmEnhRdpKeyboard.sendKey(2, 0, down);
			result = true;
			break;
	
		case 0x32://2
			ibmEnhRdpKeyboard.sendKey(3, 0, down);
			result = true;
			break;
	
		case 0x33://3
			ibmEnhRdpKeyboard.sendKey(4, 0, down);
			result = true;
			break;
	
		case 0x34://4
			ibmEnhRdpKeyboard.sendKey(5, 0, down);
			result = true;
			break;
	
		case 0x35://5
			ibmEnhRdpKeyboard.sendKey(6, 0, down);
			result = true;
			break;
	
		case 0x36://6
			ibmEnhRdpKeyboard.sendKey(7, 0, down);
			result = true;
			break;
	
		case 0x37://7
			ibmEnhRdpKeyboard.sendKey(8, 0, down);
			result = true;
			break;
	
		case 0x38://8
			ibmEnhRdpKeyboard.sendKey(9, 0, down);
			result = true;
			break;
	
		case 0x39://9
			ibmEnhRdpKeyboard.sendKey(10, 0, down);
			result = true;
			break;
	
		// Colon and semicolon share key 40, and the colon takes 1.
		case 0x3a://:
			ibmEnhRdpKeyboard.sendKey(40, 1, down);
			result = true;
			break;
	
		case 0x3b://;
			ibmEnhRdpKeyboard.sendKey(40, 0, down);
			result = true;
			break;

		// '<', '>' and '?' reuse the keys of ',', '.' and '/' (53, 54 and 55) with 1.
		case 0x3c://<
			ibmEnhRdpKeyboard.sendKey(53, 1, down);
			result = true;
			break;
	
		case 0x3d://=
			ibmEnhRdpKeyboard.sendKey(13, 0, down);
			result = true;
			break;
	
		case 0x3e://>
			ibmEnhRdpKeyboard.sendKey(54, 1, down);
			result = true;
			break;
	
		case 0x3f://?
			ibmEnhRdpKeyboard.sendKey(55, 1, down);
			result = true;
			break;
	
		case 0x40://@
			ibmEnhRdpKeyboard.sendKey(3, 1, down);
			result = true;
			break;
	
		// Uppercase letters use the same key numbers as their lowercase forms from 0x61 onward,
		// with 1 instead of 0, e.g. 'A' is (31, 1) and 'a' is (31, 0).
		case 0x41://A
			ibmEnhRdpKeyboard.sendKey(31, 1, down);
			result = true;
			break;
	
		case 0x42://B
			ibmEnhRdpKeyboard.sendKey(50, 1, down);
			result = true;
			break;
	
		case 0x43://C
			ibmEnhRdpKeyboard.sendKey(48, 1, down);
			result = true;
			break;
	
		case 0x44://D
			ibmEnhRdpKeyboard.sendKey(33, 1, down);
			result = true;
			break;
	
		case 0x45://E
			ibmEnhRdpKeyboard.sendKey(19, 1, down);
			result = true;
			break;
	
		case 0x46://F
			ibmEnhRdpKeyboard.sendKey(34, 1, down);
			result = true;
			break;
	
		case 0x47://G
			ibmEnhRdpKeyboard.sendKey(35, 1, down);
			result = true;
			break;
	
		case 0x48://H
			ibmEnhRdpKeyboard.sendKey(36, 1, down);
			result = true;
			break;
	
		case 0x49://I
			ibmEnhRdpKeyboard.sendKey(24, 1, down);
			result = true;
			break;
	
		case 0x4a://J
			ibmEnhRdpKeyboard.sendKey(37, 1, down);
			result = true;
			break;
	
		case 0x4b://K
			ibmEnhRdpKeyboard.sendKey(38, 1, down);
			result = true;
			break;
	
		case 0x4c://L
			ibmEnhRdpKeyboard.sendKey(39, 1, down);
			result = true;
			break;
	
		case 0x4d://M
			ibmEnhRdpKeyboard.sendKey(52, 1, down);
			result = true;
			break;
	
		case 0x4e://N
			ibmEnhRdpKeyboard.sendKey(51, 1, down);
			result = true;
			break;
	
		case 0x4f://O
			ibmEnhRdpKeyboard.sendKey(25, 1, down);
			result = true;
			break;
	
		case 0x50://P
			ibmEnhRdpKeyboard.sendKey(26, 1, down);
			result = true;
			break;
	
		case 0x51://Q
			ibmEnhRdpKeyboard.sendKey(17, 1, down);
			result = true;
			break;
	
		case 0x52://R
			ibmEnhRdpKeyboard.sendKey(20, 1, down);
			result = true;
			break;
	
		case 0x53://S
			ibmEnhRdpKeyboard.sendKey(32, 1, down);
			result = true;
			break;
	
		case 0x54://T
			ibmEnhRdpKeyboard.sendKey(21, 1, down);
			result = true;
			break;
	
		case 0x55://U
			ibmEnhRdpKeyboard.sendKey(23, 1, down);
			result = true;
			break;
	
		case 0x56://V
			ibmEnhRdpKeyboard.sendKey(49, 1, down);
			result = true;
			break;
	
		case 0x57://W
			ibmEnhRdpKeyboard.sendKey(18, 1, down);
			result = true;
			break;
	
		case 0x58://X
			ibmEnhRdpKeyboard.sendKey(47, 1, down);
			result = true;
			break;
	
		case 0x59://Y
			ibmEnhRdpKeyboard.sendKey(22, 1, down);
			result = true;
			break;
	
		case 0x5a://Z
			ibmEnhRdpKeyboard.sendKey(46, 1, down);
			result = true;
			break;
	
		// '[', backslash and ']' sit on keys 27, 29 and 28, and '{', '|' and '}' at 0x7B to 0x7D
		// reuse those keys with 1.
		case 0x5b://[
			ibmEnhRdpKeyboard.sendKey(27, 0, down);
			result = true;
			break;
	
		case 0x5c://\
			ibmEnhRdpKeyboard.sendKey(29, 0, down);
			result = true;
			break;
	
		case 0x5d://]
			ibmEnhRdpKeyboard.sendKey(28, 0, down);
			result = true;
			break;
	
		// '^' and '_' reuse the keys of '6' (7) and '-' (12) with 1.
		case 0x5e://^
			ibmEnhRdpKeyboard.sendKey(7, 1, down);
			result = true;
			break;
	
		case 0x5f://_
			ibmEnhRdpKeyboard.sendKey(12, 1, down);
			result = true;
			break;
	
		// Backquote is key 1 with 0, and '~' at 0x7E uses the same key with 1.
		case 0x60:
			ibmEnhRdpKeyboard.sendKey(1, 0, down);
			result = true;
			break;
	
		// Lowercase letters 0x61 to 0x7A take 0 and the key numbers listed for their uppercase
		// forms.
		case 0x61:
			ibmEnhRdpKeyboard.sendKey(31, 0, down);
			result = true;
			break;
	
		case 0x62:
			ibmEnhRdpKeyboard.sendKey(50, 0, down);
			result = true;
			break;
	
		case 0x63:
			ibmEnhRdpKeyboard.sendKey(48, 0, down);
			result = true;
			break;
	
		case 0x64:
			ibmEnhRdpKeyboard.sendKey(33, 0, down);
			result = true;
			break;
	
		case 0x65:
			ibmEnhRdpKeyboard.sendKey(19, 0, down);
			result = true;
			break;
	
		case 0x66:
			ibmEnhRdpKeyboard.sendKey(34, 0, down);
			result = true;
			break;
	
		case 0x67:
			ibmEnhRdpKeyboard.sendKey(35, 0, down);
			result = true;
			break;
	
		case 0x68:
			ibmEnhRdpKeyboard.sendKey(36, 0, down);
			result = true;
			break;
	
		case 0x69:
			ibmEnhRdpKeyboard.sendKey(24, 0, down);
			result = true;
			break;
	
		case 0x6a:
			ibmEnhRdpKeyboard.sendKey(37, 0, down);
			result = true;
			break;
	
		case 0x6b:
			ibmEnhRdpKeyboard.sendKey(38, 0, down);
			result = true;
			break;
	
		case 0x6c:
			ibmEnhRdpKeyboard.sendKey(39, 0, down);
			result = true;
			break;
	
		case 0x6d:
			ibmEnhRdpKeyboard.sendKey(52, 0, down);
			result = true;
			break;
	
		case 0x6e:
			ibmEnhRdpKeyboard.sendKey(51, 0, down);
			result = true;
			break;
	
		case 0x6f:
			ibmEnhRdpKeyboard.sendKey(25, 0, down);
			result = true;
			break;
	
		case 0x70:
			ibmEnhRdpKeyboard.sendKey(26, 0, down);
			result = true;
			break;
	
		case 0x71:
			ibmEnhRdpKeyboard.sendKey(17, 0, down);
			result = true;
			break;
	
		case 0x72:
			ibmEnhRdpKeyboard.sendKey(20, 0, down);
			result = true;
			break;
	
		case 0x73:
			ibmEnhRdpKeyboard.sendKey(32, 0, down);
			result = true;
			break;
	
		case 0x74:
			ibmEnhRdpKeyboard.sendKey(21, 0, down);
			result = true;
			break;
	
		case 0x75:
			ibmEnhRdpKeyboard.sendKey(23, 0, down);
			result = true;
			break;
	
		case 0x76:
			ibmEnhRdpKeyboard.sendKey(49, 0, down);
			result = true;
			break;
	
		case 0x77:
			ibmEnhRdpKeyboard.sendKey(18, 0, down);
			result = true;
			break;
	
		case 0x78:
			ibmEnhRdpKeyboard.sendKey(47, 0, down);
			result = true;
			break;
	
		case 0x79:
			ibmEnhRdpKeyboard.sendKey(22, 0, down);
			result = true;
			break;
	
		case 0x7a:
			ibmEnhRdpKeyboard.sendKey(46, 0, down);
			result = true;
			break;
	
		case 0x7b://{
			ibmEnhRdpKeyboard.sendKey(27, 1, down);
			result = true;
			break;
	
		case 0x7c://|
			ibmEnhRdpKeyboard.sendKey(29, 1, down);
			result = true;
			break;
	
		case 0x7d://}
			ibmEnhRdpKeyboard.sendKey(28, 1, down);
			result = true;
			break;

		case 0x7e://~
			ibmEnhRdpKeyboard.sendKey(1, 1, down);
			result = true;
			break;

		// Any other value, including tab, newline and every non-ASCII code point, sends nothing
		// and leaves result false.
		default:
			break;
		}


		return result;
	}
}
