/*
 * Keyboard mapper that reports input locale 3079. mapUnicodeToRdpKeyboard returns false for every
 * code without calling anything on rdpKeyboard.
 */
package com.fenreto.rdplib;

import java.io.IOException;

public class UnicodeToGermanKeyboardMapper implements UnicodeKeyboardMapper {
    @Override
    public int getInputLocale() {
        return 3079; //0x0C07, German (Austria)
    }

    @Override
    public boolean mapUnicodeToRdpKeyboard(IbmEnhRdpKeyboard rdpKeyboard, int unicodeCode, boolean down) throws IOException, RdplibException, InterruptedException {
        return false;
    }
}
