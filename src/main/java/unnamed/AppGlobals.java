/*
 * Holds two static globals, set to false and null when the class loads.
 */
package unnamed;

public final class AppGlobals {
    
    public static boolean debugEnabled;
    public static ByteSink.ByteSinkNested callback;
    
    static {
        AppGlobals.debugEnabled = false;
        AppGlobals.callback = null;
    }
}
