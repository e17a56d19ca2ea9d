/*
 * Passes the library's GUI callbacks on to the session activity. Connection events and dialog
 * requests go to SessionActivity methods. Runnables are posted to the handler of mSessionView,
 * which must be assigned before postToGuiThread is first called.
 */
package com.fenreto.android.rdpclient;

import com.fenreto.rdplib.GuiProviderInterface;

public class AndroidGuiProvider implements GuiProviderInterface {
    private final SessionActivity mSessionActivity;
    public SessionView mSessionView;
    
    AndroidGuiProvider(SessionActivity sessionActivity) {
        mSessionActivity = sessionActivity;
    }
    
    @Override
    public void postToGuiThread(Runnable runnable) {
        // Runs the runnable later on the thread of the view's handler, not inside this call.
        mSessionView.handler.post(runnable);
    }
    
    @Override
    public void onConnected() {
        mSessionActivity.onReady();
    }
    
    @Override
    public void showConnectionClosedDialog(String message) {
        mSessionActivity.onDisconnected(message);
    }
    
    @Override
    public void showConnectionProgressDialog() {
        mSessionActivity.showConnectingProgress();
    }
    
    @Override
    public void showOutOfMemoryErrorDialog() {
        mSessionActivity.showOutOfMemoryDialog();
    }

}
