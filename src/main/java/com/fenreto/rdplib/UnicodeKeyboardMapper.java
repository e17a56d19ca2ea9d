package com.fenreto.rdplib;

import java.io.IOException;

/**
 * A false return means no RDP key was pressed or released for the character.
 */
public interface UnicodeKeyboardMapper {
    int getInputLocale();
    //Returns true if key was mapped to pressed or released RDP keys
    boolean mapUnicodeToRdpKeyboard(IbmEnhRdpKeyboard rdpKeyboard, int unicodeCode, boolean down) throws IOException, RdplibException, InterruptedException;
}
