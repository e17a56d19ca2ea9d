/*
 * Reflection wrappers for InputDevice getters. A static initializer looks up each Method once, and
 * each wrapper invokes its cached Method on the device passed as Object. When a lookup failed, the
 * wrapper returns a fallback instead: null or 0. Callers must handle the reflective exceptions
 * that each wrapper declares.
 */
package unnamed;

import android.view.InputDevice;
import android.view.KeyCharacterMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InputDeviceCompat {

    private static Method getKeyCharacterMapMethod = null;
    private static Method getKeyboardTypeMethod = null;
    private static Method getNameMethod = null;

    static {
        try {
            // getSources is probed first; if it is absent, the exception skips all three lookups,
            // every cached Method stays null, and each wrapper returns its fallback.
            InputDevice.class.getMethod("getSources", (Class< ? >[])null);
            getKeyCharacterMapMethod = InputDevice.class.getMethod("getKeyCharacterMap", (Class< ? >[])null);
            getKeyboardTypeMethod = InputDevice.class.getMethod("getKeyboardType", (Class< ? >[])null);
            getNameMethod = InputDevice.class.getMethod("getName", (Class< ? >[])null);
        }
        catch (Exception ex) {
            // A failure is only logged, and any lookup that succeeded before the failing one stays
            // set.
            ex.printStackTrace();
        }
    }

    public static KeyCharacterMap getKeyCharacterMap(Object inputDevice) 
        throws IllegalAccessException, InvocationTargetException
    {
        if (getKeyCharacterMapMethod != null) {
            return (KeyCharacterMap)getKeyCharacterMapMethod.invoke(inputDevice, (Object[])null);
        }
        else {
            // Fallback when getKeyCharacterMap was not found.
            return null;
        }
    }

    public static int getKeyboardType(Object inputDevice)
        throws IllegalAccessException, InvocationTargetException
    {
        if (getKeyboardTypeMethod != null) {
            Integer type = (Integer)getKeyboardTypeMethod.invoke(inputDevice, (Object[])null);
            return type.intValue();
        }
        else {
            // Fallback of 0 when getKeyboardType was not found.
            return 0;
        }
    }

    public static String getDeviceName(Object inputDevice)
        throws IllegalAccessException, InvocationTargetException
    {
        if (getNameMethod != null) {
            return (String)getNameMethod.invoke(inputDevice, (Object[])null);
        }
        else {
            // Fallback when getName was not found.
            return null;
        }
    }
}
