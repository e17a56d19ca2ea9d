package unnamed;

import java.lang.ref.WeakReference;

/**
 * Holds the engine that RdpKeyboard sends its key events to. The reference is weak, so a keyboard
 * left behind by a closed session does not keep the engine alive; once the engine is gone, the
 * keyboard's sends are dropped.
 */
public abstract class KeySenderHolder {
	/* Движок, которому отправляются события клавиш */
	public WeakReference<RdpClientEngine> holder = new WeakReference<RdpClientEngine>(null);
}
