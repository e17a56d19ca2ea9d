package unnamed;

import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflective calls to {@link KeyEvent} methods that may be unavailable. */
public final class KeyEventReflection {
    /**
     * Each method field stays null when the running KeyEvent lacks that method.
     */
    private static Method getDeviceMethod = null;
    private static Method getSourceMethod = null;
    static {
        try {
            getDeviceMethod = KeyEvent.class.getMethod("getDevice");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getSourceMethod = KeyEvent.class.getMethod("getSource");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reflection-safe wrapper for {@code KeyEvent.getDevice()}.
     * @return the device on which the key event originated or {@code null} if the method is unavailable
     */
    public static Object getDevice(KeyEvent event) throws IllegalAccessException, InvocationTargetException {
        if (null != getDeviceMethod) {
            // An exception thrown by getDevice itself arrives wrapped in
            // InvocationTargetException.
            return getDeviceMethod.invoke(event);
        }
        else {
            return null;
        }
    }

    /**
     * Reflection-safe wrapper for {@code KeyEvent.getSource()}.
     * @return the device source of the key event or {@code 0} if the method is unavailable
     */
    public static int getSource(KeyEvent event) throws IllegalAccessException, InvocationTargetException {
        if (null != getSourceMethod) {
            return (Integer) getSourceMethod.invoke(event);
        }
        else {
            return 0;
        }
    }
}
