package com.fenreto.android.rdpclient;

import java.util.Comparator;

/**
 * Orders direct servers (only they have a host) by host, then by user name within a host; both
 * fields must be non-null.
 */
class ByHostThenUserNameComparator implements Comparator<Server>{
	@Override
	public int compare(Server server1, Server server2) {
		final int hostCompareResult = ((DirectServer) server1).mHost.compareTo(((DirectServer) server2).mHost);
		if(hostCompareResult != 0){
			return hostCompareResult;
		}
		else{
			return server1.mUserName.compareTo(server2.mUserName);
		}
	}
}
