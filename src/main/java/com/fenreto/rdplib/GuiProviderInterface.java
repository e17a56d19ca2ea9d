/*
 * Declares GUI callbacks for connection dialogs, the connected notice and posting work to the GUI
 * thread.
 */
package com.fenreto.rdplib;

public interface GuiProviderInterface
{
	public void showConnectionProgressDialog();
	public void showOutOfMemoryErrorDialog();
	public void showConnectionClosedDialog(String errorMessage);
	public void postToGuiThread(Runnable runnable);
	public void onConnected();
}
