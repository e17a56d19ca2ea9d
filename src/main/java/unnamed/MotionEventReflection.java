/*
 * Looks up several MotionEvent methods by reflection once, when the class loads, and calls them
 * only if they were found. Each lookup failure is printed, not rethrown, so loading the class
 * still succeeds. getSource and getAxisValue are looked up but not stored. getButtonState and
 * getToolType are kept in the static fields and used by the two helpers.
 */
package unnamed;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MotionEventReflection {
	private static Method getButtonStateMethod = null;
	private static Method getToolTypeMethod = null;
	
	static {
		try {
			MotionEvent.class.getMethod("getSource", new Class[]{});
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		try {
			MotionEvent.class.getMethod("getAxisValue", new Class[]{Integer.TYPE});
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		try {
			getButtonStateMethod = MotionEvent.class.getMethod("getButtonState", new Class[]{});
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		try {
			getToolTypeMethod = MotionEvent.class.getMethod("getToolType", new Class[]{Integer.TYPE});
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}
	
	public static int getButtonState(MotionEvent event) throws IllegalAccessException, InvocationTargetException {
		// Returns 0 when getButtonState was not found; otherwise it unboxes the Integer that the
		// reflective call returns.
		return getButtonStateMethod != null ? ((Integer)getButtonStateMethod.invoke(event)).intValue() : 0;
	}
	
	public static int getToolType(MotionEvent event) throws IllegalAccessException, InvocationTargetException {
		// Asks for the tool type of pointer index 0 only; returns 0 when the method was not found.
		return getToolTypeMethod != null ? ((Integer)getToolTypeMethod.invoke(event, new Integer(0))).intValue() : 0;
	}
}
