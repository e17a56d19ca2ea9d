package com.fenreto.android.rdpclient;

import com.fenreto.rdplib.GuiProviderInterface;

/**
 * Passes session callbacks from the library to the SessionActivity.
 */
public class AndroidGuiProvider implements GuiProviderInterface {
    private final SessionActivity mSessionActivity;
    public SessionView mSessionView;
    
    AndroidGuiProvider(SessionActivity sessionActivity) {
        mSessionActivity = sessionActivity;
    }
    
    @Override
    public void postToGuiThread(Runnable runnable) {
        // mSessionView must be assigned before the first post. Runnables run on the thread of its
        // handler.
        mSessionView.mHandler.post(runnable);
    }
    
    @Override
    public void onConnected() {
        mSessionActivity.onConnected();
    }
    
    @Override
    public void showConnectionClosedDialog(String message) {
        mSessionActivity.showConnectionClosedDialog(message);
    }
    
    @Override
    public void showConnectionProgressDialog() {
        mSessionActivity.showConnectionProgressDialog();
    }
    
    @Override
    public void showOutOfMemoryErrorDialog() {
        mSessionActivity.showOutOfMemoryErrorDialog();
    }

}
