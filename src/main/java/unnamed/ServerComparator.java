package unnamed;

import com.fenreto.android.rdpclient.Server;

import java.util.Comparator;

/**
 * Comparator for Server objects.
 * 
 */
final class ServerComparator implements Comparator {

	private ServerListFragment owner;
	ServerComparator(ServerListFragment owner) {
		this.owner = owner;
	}
	@Override
	public final int compare(Object lhs, Object rhs) {
		// Ordering comes from Server.compareTo; non-Server arguments throw ClassCastException.
		return ((Server)lhs).compareTo((Server)rhs);
	}
}
