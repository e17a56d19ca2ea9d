/*
 * Describes a keyboard to the engine: type codes 1 to 7, subtype, function-key count and whether
 * Unicode input is supported.
 */
package com.fenreto.rdplib;

public interface RdpKeyboard {
	final int PC_XT_KEYBOARD = 0x0001;
	final int OLIVETTI_ICO_KEYBOARD = 0x0002;
	final int PC_AT_KEYBOARD = 0x0003;
	final int IBM_ENH_KEYBOARD = 0x0004;
	final int NOKIA_1050_KEYBOARD = 0x0005;
	final int NOKIA_9140_KEYBOARD = 0x0006;
	final int JAPANESE_KEYBOARD = 0x0007;
	
	void attachRdpClientEngine(RdpClientEngine rdpClientEngine);
	int getType();
	int getSubType();
	int getNumberOfFunctionKeys();
	boolean isUnicodeKeyboardSupported();
	
}
