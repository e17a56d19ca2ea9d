/*
 * Declares what a remote desktop session offers its callers: lock and modifier key states, key and
 * mouse input, and connection and display options, each able to throw RdplibException or
 * InterruptedException. The only concrete method, filterKeyEvent, decides before dispatch whether
 * a key event is swallowed, and calls setAsusKeyState for one device-specific key. The handle
 * field holds a SessionHandle that wraps a SoftKeyboardManager.
 */
package unnamed;

import android.view.KeyCharacterMap;

import com.fenreto.rdplib.RdplibException;

import java.lang.reflect.InvocationTargetException;

/** Abstract class that allows control of a remote desktop session. */
public abstract class RdpSessionControl {
    SessionHandle handle;

    /**
     * Wraps a SoftKeyboardManager, and release clears its latched modifier keys through
     * SoftKeyboardManager.releaseModifierKeys. The public no-argument constructor leaves session null,
     * and release then passes null on.
     */
    public final static class SessionHandle {
        SoftKeyboardManager session;
        public SessionHandle() {}
        SessionHandle(SoftKeyboardManager session) { this.session = session; }
        public final void release() { SoftKeyboardManager.releaseModifierKeys(session); }
    }
    
    /**
     * Filters a key event before it is dispatched.
     * @param nativeKeycode the native key code        
     * @param action the key event flags        
     * @param device the input device of the event, or {@code null}        
     * @param press the state passed to {@link #setAsusKeyState(boolean)}
     * @return whether the key event was filtered and should not be dispatched 
     */
    protected final boolean filterKeyEvent(int nativeKeycode, int action, Object device, boolean press) throws RdplibException, IllegalAccessException, InterruptedException, InvocationTargetException {
        // An event whose action flags have bit 0x400 set is filtered at once, before the device is
        // looked at; for example, flags 0x440 return true here.
        if (0 != (action & 0x400)) {
            return true;
        }
        // The device check runs only when bit 0x40 is clear and a device was given, so flags 0x40
        // or a null device always fall through to false.
        if (0 == (action & 0x40) && null != device) {
            final String deviceName = InputDeviceCompat.getDeviceName(device);
            // A null device name lets the event pass.
            if (null != deviceName) {
                // The match on asus ignores case, so a device named ASUS Keyboard sending key code
                // 158 is filtered; the same key from another device is dispatched.
                if (   deviceName.toLowerCase().contains("asus")
                    && 158 == nativeKeycode) {
                        // Key code 158 from an ASUS device is handled by setAsusKeyState
                        setAsusKeyState(press);
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Receives the press value that filterKeyEvent was given for the filtered key.
     */
    public abstract void setAsusKeyState (boolean consume) throws RdplibException, InterruptedException;
    
	public abstract void setNumLockState (boolean on) throws RdplibException, InterruptedException;
    public abstract void setScrollLockState(boolean on) throws RdplibException, InterruptedException;
    public abstract void setCapsLockState(boolean on) throws RdplibException, InterruptedException;
    public abstract void setKanaLockState(boolean on) throws RdplibException, InterruptedException;
    public abstract void setLeftCtrlState(boolean on) throws RdplibException, InterruptedException;
    public abstract void setRightCtrlState(boolean on) throws RdplibException, InterruptedException;
    public abstract void setLeftAltState(boolean on) throws RdplibException, InterruptedException;
    public abstract void resetKeyState() throws RdplibException, InterruptedException;

    public abstract void sendKeyCode (int keyCode) throws RdplibException, InterruptedException;
    public abstract void setMouseEnabled (boolean on) throws RdplibException, InterruptedException;

    /**
     * device has the same untyped Object form that filterKeyEvent takes, and the reflection
     * exceptions in the throws clause travel with it.
     */
    public abstract boolean dispatchKeyEvent(int unicodeChar, int scancode, int virtualKeyCode, boolean pressed, int action, int metaState, KeyCharacterMap characterMap, Object device) throws RdplibException, IllegalAccessException, InterruptedException, InvocationTargetException;
    public abstract void flushInput () throws RdplibException, InterruptedException;

    /**
     * Each feature switch takes a single enabled flag; what a change does to a running session is
     * defined by the implementation.
     */
    public abstract void setRemoteFxEnabled(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setCompressionEnabled (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setClipboardSync (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setAudioRedirect (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setDriveRedirect (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setPrinterRedirect (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setSmartCardRedirect (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setNlaEnabled(boolean enabled) throws RdplibException, InterruptedException;
	public abstract void setMultiMonitor(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setFullScreen (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setWallpaper(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setFontSmoothing(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setMenuAnimations(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setWindowDrag(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setThemeEnabled(boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setBitmapCache (boolean enabled) throws RdplibException, InterruptedException;

    public abstract void setNetworkDetect (boolean enabled) throws RdplibException, InterruptedException;
    public abstract void setAutoReconnect(boolean enabled) throws RdplibException, InterruptedException;
	public abstract void setTlsEnabled(boolean enabled) throws RdplibException, InterruptedException;
	public abstract void setGatewayEnabled(boolean enabled) throws RdplibException, InterruptedException;	

	public abstract void setConsoleMode (boolean enabled) throws RdplibException, InterruptedException;

}
