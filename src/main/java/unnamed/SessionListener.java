/*
 * Callbacks for showing help and about information.
 */
package unnamed;

public interface SessionListener
{
	public void showHelp();

	public void showAbout();
}
