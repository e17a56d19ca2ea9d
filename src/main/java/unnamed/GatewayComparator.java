/*
 * Orders gateways by description, putting empty descriptions last, then by address, then by user
 * name. Example: "" against "Office" yields +1, so "Office" sorts first.
 */
package unnamed;

import com.fenreto.android.rdpclient.Gateway;

import java.util.Comparator;

final class GatewayComparator implements Comparator {

	private Fragment2 fragment;

	GatewayComparator(Fragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int compare(Object a, Object b) {
		
		Gateway ac;
		Gateway bc;
		boolean an;
		boolean bn;
		int i;
		ac = (Gateway) a; bc = (Gateway) b;
		an = ac.mDescription.isEmpty(); bn = bc.mDescription.isEmpty();
		// gateways without a description go last
		if (an && !bn) i = +1;
		else if (!an && bn) i = -1;
		else i = ac.mDescription.compareTo(bc.mDescription);
		if (i != 0) return i;
		// Reached only when the descriptions tie, including when both are empty.
		if ((i = ac.mAddress.compareTo(bc.mAddress)) != 0) return i;
		return (ac.mUserName.compareTo(bc.mUserName));
	
	}

}
