/*
 * Serializable callback that performs an action on a given ServersActivity.
 */
package com.fenreto.android.rdpclient;

import java.io.Serializable;

interface MasterPasswordEntryDialogRunnable extends Serializable{
	void run(ServersActivity serersActivity);
}
