package com.fenreto.rdplib.keyboard;

import com.fenreto.rdplib.RdplibException;

import unnamed.RdpKeyboard;

/**
 * Maps no character to a key, so every typed character takes the Unicode path. Its layout id 0
 * names no Windows layout, which leaves the choice of layout to the server.
 */
public class NullKeyboardMapper extends KeyboardMapper {
    @Override
    public final int getLocaleId() {
        return 0;
    }

    @Override
    public final String getLanguageName() {
        return "Unicode (no layout)";
    }

    @Override
    public final boolean mapPrimaryKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        return false;
    }

    @Override
    public final boolean mapShiftedKey(final RdpKeyboard rdpKeyboard, final int keycode, final boolean down) throws RdplibException {
        return false;
    }
}
