/*
 * Turns taps on the on-screen control keyboards into session actions. onKey maps the raw key code
 * to one of the ModifierKeyboardId values through host.getKeyId and dispatches on it. Some ids
 * change which keyboard the host shows, some copy a control bar modifier's on flag into a session
 * setting, and most send a short fixed sequence of calls to host.sessionCallbacks, usually
 * switching a setting on and straight back off, sometimes inside one or two outer settings that
 * are undone in reverse order. The other listener callbacks send nothing to the session, and any
 * exception raised while dispatching is rethrown unchecked.
 */
package unnamed;

import android.inputmethodservice.KeyboardView;

import com.fenreto.android.rdpclient.App;

final class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
    /**
     * Action ids returned by host.getKeyId; they only have to be distinct and match the case
     * labels in onKey, because an id with no case is ignored.
     */
    final class ModifierKeyboardId {
        /**
         * Ids 1 to 3 switch the displayed keyboard, 4 cycles the shortcut row, and 5 to 8 copy a
         * control bar modifier's on flag into a session setting.
         */
        final static int MN_SOFT_KEYBOARD_ID = 1;
        final static int MN_HARDWARE_KEYBOARD_ID = 2;
        final static int MN_THIRD_KEYBOARD_ID = 3;
        final static int MN_SHORTCUT_KEY_ROW_ID = 4;
        final static int MN_MOUSE_ON_OFF_ID = 5;
        final static int MN_RFX_ON_OFF_ID = 6;
        final static int MN_AUDIO_REDIRECT_ON_OFF_ID = 7;
        final static int MN_DRIVE_REDIRECT_ON_OFF_ID = 8;

        /**
         * Ids 9 to 36 pulse a single session setting on and then off, except 33, which resets key
         * state, and 36, which flushes input.
         */
        final static int MN_MENU_ANIMATIONS_KEYSTROKE_ID = 9;
        final static int MN_NUM_LOCK_STATE_ID = 10;
        final static int MN_SCROLL_LOCK_STATE_ID = 11;
        final static int MN_CAPS_LOCK_STATE_ID = 12;
        final static int MN_SMART_CARD_REDIRECTION_ID = 13;
        final static int MN_NLA_SECURITY_ID = 14;
        final static int MN_KANA_LOCK_STATE_ID = 15;
        final static int MN_LEFT_CTRL_STATE_ID = 16;
        final static int MN_RIGHT_CTRL_STATE_ID = 17;
        final static int MN_LEFT_ALT_STATE_ID = 18;
        final static int MN_COMPRESSION_ID = 19;
        final static int MN_CLIPBOARD_SYNC_ID = 20;
        final static int MN_ASUS_KEY_ID = 21;
        final static int MN_MULTI_MONITOR_ID = 22;
        final static int MN_CONSOLE_MODE_ID = 23;
        final static int MN_WINDOW_DRAG_ID = 24;
        final static int MN_THEME_ID = 25;
        final static int MN_PRINTER_REDIRECTION_ID = 26;
        final static int MN_WALLPAPER_ID = 27;
        final static int MN_AUTO_RECONNECT_ID = 28;
        final static int MN_BITMAP_CACHE_ID = 29;
        final static int MN_FULL_SCREEN_ID = 30;
        final static int MN_FONT_SMOOTHING_ID = 31;
        final static int MN_NETWORK_DETECTION_ID = 32;
        final static int MN_RESET_STATE_ID = 33;
        final static int MN_RDG_ID = 34;
        final static int MN_TLS_SECURITY_ID = 35;
        final static int MN_FLUSH_ID = 36;

        /**
         * Ids 37 and 38 send one key code each while setRemoteFxEnabled is held true.
         */
        final static int MN_CTRL_C_KEYSTROKE_ID = 37;
        final static int MN_CTRL_V_KEYSTROKE_ID = 38;

        /**
         * Ids 39 to 43 pulse one setting while setRemoteFxEnabled is held true around it.
         */
        final static int MN_THEME_ALT_TAB_KEYSTROKE_ID = 39;
        final static int MN_CAPS_LOCK_ALT_TAB_KEYSTROKE_ID = 40;
        final static int MN_WINDOW_DRAG_ALT_TAB_KEYSTROKE_ID = 41;
        final static int MN_AUTO_RECONNECT_ALT_TAB_KEYSTROKE_ID = 42;
        final static int MN_MULTI_MONITOR_ALT_TAB_KEYSTROKE_ID = 43;

        /**
         * Ids 44 to 47 send one key code each inside a setRemoteFxEnabled true/false pair.
         */
        final static int MN_F1_KEYSTROKE_ID = 44;
        final static int MN_F2_KEYSTROKE_ID = 45;
        final static int MN_F3_KEYSTROKE_ID = 46;
        final static int MN_F4_KEYSTROKE_ID = 47;

        /**
         * Ids 48 to 51 nest two outer settings around an inner pulse or key code, always undoing
         * them in reverse order.
         */
        final static int MN_AUDIO_CONSOLE_MODE_KEYSTROKE_ID = 48;
        final static int MN_AUDIO_F1_KEYSTROKE_ID = 49;
        final static int MN_MOUSE_MULTI_MONITOR_KEYSTROKE_ID = 50;
        final static int MN_MOUSE_ASUS_KEYSTROKE_ID = 51;

        /**
         * Ids 52 to 57 do their work while setAudioRedirect is held true.
         */
        final static int MN_AUDIO_REDIRECT_TLS_SECURITY_ID = 52;
        final static int MN_AUDIO_REDIRECT_CAPS_LOCK_ID = 53;
        final static int MN_AUDIO_REDIRECT_NLA_SECURITY_ID = 54;
        final static int MN_AUDIO_REDIRECT_AUTO_RECONNECT_ID = 55;
        final static int MN_AUDIO_REDIRECT_MULTI_MONITOR_ID = 56;
        final static int MN_AUDIO_REDIRECT_MOUSE_MULTI_MONITOR_ID = 57;

        /**
         * Ids 58 to 67 do their work while setDriveRedirect is held true; some send a bare key
         * code, others pulse a setting or reset key state.
         */
        final static int MN_DRIVE_REDIRECT_SHARE_ID = 58;
        final static int MN_DRIVE_REDIRECT_COMPLETE_SHARE_ID = 59;
        final static int MN_DRIVE_REDIRECT_FORCE_OFF_ID = 60;
        final static int MN_DRIVE_REDIRECT_MENU_ANIMATIONS_ID = 61;
        final static int MN_DRIVE_REDIRECT_CAPS_LOCK_ID = 62;
        final static int MN_DRIVE_REDIRECT_NUM_LOCK_ID = 63;
        final static int MN_DRIVE_REDIRECT_RESET_STATE_ID = 64;
        final static int MN_DRIVE_REDIRECT_FLUSH_ID = 65;
        final static int MN_DRIVE_REDIRECT_MULTI_MONITOR_ID = 66;
        final static int MN_DRIVE_REDIRECT_MOUSE_MULTI_MONITOR_ID = 67;

        /**
         * Ids 68 to 70 pulse a setting while setMouseEnabled is held true.
         */
        final static int MN_MOUSE_CONSOLE_MODE_ID = 68;
        final static int MN_MOUSE_LEFT_ALT_ID = 69;
        final static int MN_MOUSE_MULTI_MONITOR_ID = 70;

        /**
         * Id 71 pulses setMouseEnabled inside an audio redirect wrapper.
         */
        final static int MN_AUDIO_REDIRECTION_MOUSE_ID = 71;
    }

    /**
     * Press and release carry no action; every action happens in onKey.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Text input sends nothing to the session; with App.DEBUG set a description string is built.
     */
    @Override
    public void onText(CharSequence text) {
        if (App.DEBUG)
            new StringBuilder("OnKeyboardActionListener::onText, text=").append((Object) text);
    }

    /**
     * Swipe gestures are ignored.
     */
    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Owner of the keyboard views, the shortcut index and sessionCallbacks; every action reads or
     * changes state through it.
     */
    private SoftKeyboardManager host;

    /**
     * The host is stored as given and used on every key event; nothing else in this class assigns
     * it.
     */
    KeyboardActionHandler(SoftKeyboardManager host) {
        this.host = host;
    }

    /**
     * keyCode is translated by host.getKeyId before dispatch, so a layout can bind any key code to
     * an action; an id without a matching case does nothing.
     */
    @Override
    public void onKey(int keyCode, int[] keyCodes) {
        try {
            switch (this.host.getKeyId(keyCode)) {
                // The keyboard-switch cases hand the host a soft keyboard id one less than the
                // action id: action 2 selects keyboard 1, action 1 keyboard 0 and action 3
                // keyboard 2. Each stores the id, applies it, then shows a view.
                case ModifierKeyboardId.MN_HARDWARE_KEYBOARD_ID:
                    this.host.setSoftKeyboardId(1);
                    SoftKeyboardManager.applyShortcutKeyboard(this.host);
                    SoftKeyboardManager.showShortcutView(this.host);
                    break;
                // Unlike the other two switch cases, keyboard 0 ends with host.showSoftInput
                // instead of showing the shortcut view.
                case ModifierKeyboardId.MN_SOFT_KEYBOARD_ID:
                    this.host.setSoftKeyboardId(0);
                    SoftKeyboardManager.applyShortcutKeyboard(this.host);
                    this.host.showSoftInput();
                    break;
                case ModifierKeyboardId.MN_THIRD_KEYBOARD_ID:
                    this.host.setSoftKeyboardId(2);
                    SoftKeyboardManager.applyShortcutKeyboard(this.host);
                    SoftKeyboardManager.showShortcutView(this.host);
                    break;
                // The four toggle cases read the control bar's modifier flags: shift drives the
                // mouse setting, ctrl the setRemoteFxEnabled setting, alt audio redirect and win
                // drive redirect. While no control bar exists each setting is passed false.
                case ModifierKeyboardId.MN_MOUSE_ON_OFF_ID:
                    this.host.sessionCallbacks.setMouseEnabled(this.host.controlBar != null
                            && this.host.controlBar.shiftKey.on);
                    break;
                case ModifierKeyboardId.MN_RFX_ON_OFF_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(this.host.controlBar != null
                            && this.host.controlBar.ctrlKey.on);
                    break;
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_ON_OFF_ID:
                    this.host.sessionCallbacks.setAudioRedirect(this.host.controlBar != null
                            && this.host.controlBar.altKey.on);
                    break;
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_ON_OFF_ID:
                    this.host.sessionCallbacks.setDriveRedirect(this.host.controlBar != null
                            && this.host.controlBar.winKey.on);
                    break;
                case ModifierKeyboardId.MN_SHORTCUT_KEY_ROW_ID:
                    int[] allowedIds = this.host.getAllowedIds();
                    // Cycle to the next allowed keyboard, wrapping around at the end
                    if (this.host.isShortcutKeyboard()) {
                        // With 3 allowed ids and index 2, the next index is 3, which wraps to 0.
                        int index = this.host.shortcutKeyboardIndex + 1;
                        if (index >= allowedIds.length)
                            index = 0;
                        this.host.setShortcutKeyboardIndex(index);
                    }
                    // Runs whether or not the index moved, so coming from another keyboard shows
                    // the shortcut keyboard at the stored index first. The stored index must lie
                    // inside allowedIds; an empty array throws here and the catch rethrows it
                    // unchecked.
                    this.host.setSoftKeyboardId(allowedIds[this.host.shortcutKeyboardIndex]);
                    SoftKeyboardManager.applyShortcutKeyboard(this.host);
                    SoftKeyboardManager.showShortcutView(this.host);
                    break;

                // A pulse: the setting is switched on and straight back off, so one tap acts like
                // a press and release and leaves the setting off.
                case ModifierKeyboardId.MN_MENU_ANIMATIONS_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setMenuAnimations(true);
                    this.host.sessionCallbacks.setMenuAnimations(false);
                    break;
                // Sends the same key code as the F1 case but also inside audio redirect; outer
                // settings turn on outermost first and turn off in the reverse order.
                case ModifierKeyboardId.MN_AUDIO_F1_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(118);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // Key-sending cases enable the wrapper, send the code while it is on, then disable
                // it, so the wrapper ends off after the tap.
                case ModifierKeyboardId.MN_F1_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.sendKeyCode(118);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // Resets key state while drive redirect is on, unlike the plain reset case, which
                // calls resetKeyState alone.
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_RESET_STATE_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.resetKeyState();
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                // Resets key state with no wrapper and no pulse.
                case ModifierKeyboardId.MN_RESET_STATE_ID:
                    this.host.sessionCallbacks.resetKeyState();
                    break;
                // Audio redirect stays on while the mouse setting is pulsed; teardown turns mouse
                // off before audio.
                case ModifierKeyboardId.MN_AUDIO_REDIRECTION_MOUSE_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                // Num lock, scroll lock and caps lock each get a single on-then-off pulse.
                case ModifierKeyboardId.MN_NUM_LOCK_STATE_ID:
                    this.host.sessionCallbacks.setNumLockState(true);
                    this.host.sessionCallbacks.setNumLockState(false);
                    break;
                case ModifierKeyboardId.MN_SCROLL_LOCK_STATE_ID:
                    this.host.sessionCallbacks.setScrollLockState(true);
                    this.host.sessionCallbacks.setScrollLockState(false);
                    break;
                case ModifierKeyboardId.MN_CAPS_LOCK_STATE_ID:
                    this.host.sessionCallbacks.setCapsLockState(true);
                    this.host.sessionCallbacks.setCapsLockState(false);
                    break;
                // From here through the TLS case each action is one pulse of its own setting with
                // no wrapper.
                case ModifierKeyboardId.MN_SMART_CARD_REDIRECTION_ID:
                    this.host.sessionCallbacks.setSmartCardRedirect(true);
                    this.host.sessionCallbacks.setSmartCardRedirect(false);
                    break;
                // NLA and TLS each get a bare pulse here and appear again inside audio redirect
                // further down.
                case ModifierKeyboardId.MN_NLA_SECURITY_ID:
                    this.host.sessionCallbacks.setNlaEnabled(true);
                    this.host.sessionCallbacks.setNlaEnabled(false);
                    break;
                case ModifierKeyboardId.MN_KANA_LOCK_STATE_ID:
                    this.host.sessionCallbacks.setKanaLockState(true);
                    this.host.sessionCallbacks.setKanaLockState(false);
                    break;
                // Left and right ctrl have separate setters, each pulsed on its own; neither wraps
                // another action.
                case ModifierKeyboardId.MN_LEFT_CTRL_STATE_ID:
                    this.host.sessionCallbacks.setLeftCtrlState(true);
                    this.host.sessionCallbacks.setLeftCtrlState(false);
                    break;
                case ModifierKeyboardId.MN_RIGHT_CTRL_STATE_ID:
                    this.host.sessionCallbacks.setRightCtrlState(true);
                    this.host.sessionCallbacks.setRightCtrlState(false);
                    break;
                case ModifierKeyboardId.MN_LEFT_ALT_STATE_ID:
                    this.host.sessionCallbacks.setLeftAltState(true);
                    this.host.sessionCallbacks.setLeftAltState(false);
                    break;
                // Compression and clipboard sync are pulsed like keys rather than set to a lasting
                // value.
                case ModifierKeyboardId.MN_COMPRESSION_ID:
                    this.host.sessionCallbacks.setCompressionEnabled(true);
                    this.host.sessionCallbacks.setCompressionEnabled(false);
                    break;
                case ModifierKeyboardId.MN_CLIPBOARD_SYNC_ID:
                    this.host.sessionCallbacks.setClipboardSync(true);
                    this.host.sessionCallbacks.setClipboardSync(false);
                    break;
                case ModifierKeyboardId.MN_ASUS_KEY_ID:
                    this.host.sessionCallbacks.setAsusKeyState(true);
                    this.host.sessionCallbacks.setAsusKeyState(false);
                    break;
                // This pulse is also the inner step of several wrapped multi-monitor cases further
                // down.
                case ModifierKeyboardId.MN_MULTI_MONITOR_ID:
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    break;
                case ModifierKeyboardId.MN_CONSOLE_MODE_ID:
                    this.host.sessionCallbacks.setConsoleMode(true);
                    this.host.sessionCallbacks.setConsoleMode(false);
                    break;
                // Window drag, like theme, caps lock, auto reconnect and multi monitor, is reused
                // inside a setRemoteFxEnabled wrapper by the alt-tab cases.
                case ModifierKeyboardId.MN_WINDOW_DRAG_ID:
                    this.host.sessionCallbacks.setWindowDrag(true);
                    this.host.sessionCallbacks.setWindowDrag(false);
                    break;
                case ModifierKeyboardId.MN_THEME_ID:
                    this.host.sessionCallbacks.setThemeEnabled(true);
                    this.host.sessionCallbacks.setThemeEnabled(false);
                    break;
                case ModifierKeyboardId.MN_PRINTER_REDIRECTION_ID:
                    this.host.sessionCallbacks.setPrinterRedirect(true);
                    this.host.sessionCallbacks.setPrinterRedirect(false);
                    break;
                case ModifierKeyboardId.MN_WALLPAPER_ID:
                    this.host.sessionCallbacks.setWallpaper(true);
                    this.host.sessionCallbacks.setWallpaper(false);
                    break;
                // Auto reconnect is pulsed here and also under the setRemoteFxEnabled and audio
                // redirect wrappers below.
                case ModifierKeyboardId.MN_AUTO_RECONNECT_ID:
                    this.host.sessionCallbacks.setAutoReconnect(true);
                    this.host.sessionCallbacks.setAutoReconnect(false);
                    break;
                case ModifierKeyboardId.MN_BITMAP_CACHE_ID:
                    this.host.sessionCallbacks.setBitmapCache(true);
                    this.host.sessionCallbacks.setBitmapCache(false);
                    break;
                // Full screen, like bitmap cache and font smoothing, ends switched off after the
                // pulse; none of the pulse cases leaves a setting true.
                case ModifierKeyboardId.MN_FULL_SCREEN_ID:
                    this.host.sessionCallbacks.setFullScreen(true);
                    this.host.sessionCallbacks.setFullScreen(false);
                    break;
                case ModifierKeyboardId.MN_FONT_SMOOTHING_ID:
                    this.host.sessionCallbacks.setFontSmoothing(true);
                    this.host.sessionCallbacks.setFontSmoothing(false);
                    break;
                case ModifierKeyboardId.MN_NETWORK_DETECTION_ID:
                    this.host.sessionCallbacks.setNetworkDetect(true);
                    this.host.sessionCallbacks.setNetworkDetect(false);
                    break;
                case ModifierKeyboardId.MN_RDG_ID:
                    this.host.sessionCallbacks.setGatewayEnabled(true);
                    this.host.sessionCallbacks.setGatewayEnabled(false);
                    break;
                case ModifierKeyboardId.MN_TLS_SECURITY_ID:
                    this.host.sessionCallbacks.setTlsEnabled(true);
                    this.host.sessionCallbacks.setTlsEnabled(false);
                    break;
                // Calls flushInput once and sets nothing.
                case ModifierKeyboardId.MN_FLUSH_ID:
                    this.host.sessionCallbacks.flushInput();
                    break;
                // The copy and paste cases differ only in the key code sent inside the
                // setRemoteFxEnabled wrapper.
                case ModifierKeyboardId.MN_CTRL_C_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.sendKeyCode(97);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                case ModifierKeyboardId.MN_CTRL_V_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.sendKeyCode(99);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // The five alt-tab cases pulse a setting rather than sending a key code, each
                // inside the same setRemoteFxEnabled wrapper.
                case ModifierKeyboardId.MN_THEME_ALT_TAB_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setThemeEnabled(true);
                    this.host.sessionCallbacks.setThemeEnabled(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // Caps lock is pulsed three ways in this switch: bare, inside setRemoteFxEnabled
                // here, and inside audio redirect.
                case ModifierKeyboardId.MN_CAPS_LOCK_ALT_TAB_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setCapsLockState(true);
                    this.host.sessionCallbacks.setCapsLockState(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                case ModifierKeyboardId.MN_WINDOW_DRAG_ALT_TAB_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setWindowDrag(true);
                    this.host.sessionCallbacks.setWindowDrag(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // Two wrappers deep: setRemoteFxEnabled, then audio redirect, around a console
                // mode pulse, undone innermost first.
                case ModifierKeyboardId.MN_AUDIO_CONSOLE_MODE_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setConsoleMode(true);
                    this.host.sessionCallbacks.setConsoleMode(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                case ModifierKeyboardId.MN_AUTO_RECONNECT_ALT_TAB_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setAutoReconnect(true);
                    this.host.sessionCallbacks.setAutoReconnect(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                case ModifierKeyboardId.MN_MULTI_MONITOR_ALT_TAB_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // F2 to F4 follow the F1 pattern, each sending its own key code.
                case ModifierKeyboardId.MN_F2_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.sendKeyCode(120);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                case ModifierKeyboardId.MN_F3_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.sendKeyCode(121);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                case ModifierKeyboardId.MN_F4_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.sendKeyCode(122);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // Three levels: setRemoteFxEnabled, mouse, then the multi-monitor pulse, released
                // mouse first and setRemoteFxEnabled last.
                case ModifierKeyboardId.MN_MOUSE_MULTI_MONITOR_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
                // The audio redirect group holds audio on across an inner pulse; if a callback
                // throws midway, the later false calls are skipped and the catch rethrows.
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_TLS_SECURITY_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setTlsEnabled(true);
                    this.host.sessionCallbacks.setTlsEnabled(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                // Here caps lock is pulsed through setCapsLockState, while the drive redirect caps
                // lock case sends a key code instead.
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_CAPS_LOCK_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setCapsLockState(true);
                    this.host.sessionCallbacks.setCapsLockState(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                // The next three cases share this two-layer shape and differ only in the inner
                // setter.
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_NLA_SECURITY_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setNlaEnabled(true);
                    this.host.sessionCallbacks.setNlaEnabled(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_AUTO_RECONNECT_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setAutoReconnect(true);
                    this.host.sessionCallbacks.setAutoReconnect(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_MULTI_MONITOR_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                // Same nesting as the mouse multi-monitor keystroke case, with audio redirect as
                // the outer wrapper in place of setRemoteFxEnabled.
                case ModifierKeyboardId.MN_AUDIO_REDIRECT_MOUSE_MULTI_MONITOR_ID:
                    this.host.sessionCallbacks.setAudioRedirect(true);
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    this.host.sessionCallbacks.setAudioRedirect(false);
                    break;
                // Share, complete share and force off send three consecutive key codes, 100 to
                // 102, under drive redirect.
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_SHARE_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(100);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                // Each drive redirect key-code case sends exactly one code between the wrapper
                // calls.
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_COMPLETE_SHARE_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(101);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_FORCE_OFF_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(102);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                // Menu animations are pulsed with the same pair of calls as the unwrapped menu
                // animations case, here inside drive redirect.
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_MENU_ANIMATIONS_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.setMenuAnimations(true);
                    this.host.sessionCallbacks.setMenuAnimations(false);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                // Caps lock, num lock and flush under drive redirect send key codes rather than
                // calling their own setters or flushInput.
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_CAPS_LOCK_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(108);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_NUM_LOCK_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(109);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_FLUSH_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.sendKeyCode(114);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_MULTI_MONITOR_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                // Drive redirect, then mouse, around the multi-monitor pulse; teardown runs in
                // reverse.
                case ModifierKeyboardId.MN_DRIVE_REDIRECT_MOUSE_MULTI_MONITOR_ID:
                    this.host.sessionCallbacks.setDriveRedirect(true);
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    this.host.sessionCallbacks.setDriveRedirect(false);
                    break;
                // The mouse group holds setMouseEnabled true around one inner pulse and sets it
                // false last.
                case ModifierKeyboardId.MN_MOUSE_CONSOLE_MODE_ID:
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setConsoleMode(true);
                    this.host.sessionCallbacks.setConsoleMode(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    break;
                // Left alt is pulsed inside the mouse wrapper; the unwrapped left alt case does
                // the same pulse without it.
                case ModifierKeyboardId.MN_MOUSE_LEFT_ALT_ID:
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setLeftAltState(true);
                    this.host.sessionCallbacks.setLeftAltState(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    break;
                // Matches the drive and audio mouse multi-monitor cases without their outer
                // wrapper.
                case ModifierKeyboardId.MN_MOUSE_MULTI_MONITOR_ID:
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setMultiMonitor(true);
                    this.host.sessionCallbacks.setMultiMonitor(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    break;
                // Same three-level nesting as the mouse multi-monitor keystroke case, with a
                // different inner pulse.
                case ModifierKeyboardId.MN_MOUSE_ASUS_KEYSTROKE_ID:
                    this.host.sessionCallbacks.setRemoteFxEnabled(true);
                    this.host.sessionCallbacks.setMouseEnabled(true);
                    this.host.sessionCallbacks.setAsusKeyState(true);
                    this.host.sessionCallbacks.setAsusKeyState(false);
                    this.host.sessionCallbacks.setMouseEnabled(false);
                    this.host.sessionCallbacks.setRemoteFxEnabled(false);
                    break;
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
