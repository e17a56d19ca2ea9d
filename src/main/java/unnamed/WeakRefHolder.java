package unnamed;

import java.lang.ref.WeakReference;

/**
 * The engine is held weakly, so get() can return null once it is collected.
 */
public abstract class WeakRefHolder
{
    /**
     * Gets a weak reference to the engine.
     */
    public WeakReference<RdpClientEngine> engineRef;
}
