package com.fenreto.android.rdpclient;

/**
 * Holds one server and, when run with a ServersActivity, asks that activity to start a session
 * with that server.
 */
final class StartSessionActivityRunnable implements MasterPasswordEntryDialogRunnable {

    private static final long serialVersionUID = -1404030071568232921L;
    final Server mServer;
    
    StartSessionActivityRunnable(final Server server) {
        mServer = server;
    }
    
	@Override
	public void run(ServersActivity serversActivity) {
		serversActivity.startSessionActivity(mServer);
	}
	
}
