/*
 * Holds one server and, when run with a ServersActivity, asks that activity to open the parameters
 * screen for that server.
 */
package com.fenreto.android.rdpclient;

final class StartServerParametersActivityRunnable implements MasterPasswordEntryDialogRunnable {

    private static final long serialVersionUID = 1984011889411783696L;
    final Server mServer;
    
    StartServerParametersActivityRunnable(final Server server) {
        mServer = server;
    }
    
	@Override
	public void run(ServersActivity serversActivity) {
		serversActivity.startServerParametersActivity(mServer);
	}
	
}
