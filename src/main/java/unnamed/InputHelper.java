/*
 * Lets callers switch the host's fullscreen mode on and off.
 */
package unnamed;

public interface InputHelper {
	void enableFullscreen();

	void disableFullscreen();
}
