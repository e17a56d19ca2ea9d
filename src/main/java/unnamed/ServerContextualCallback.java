/*
 * Drives multi-select on the server list. Checked positions are added to or removed from the
 * adapter's selectedItems, and the title shows the count. The menu offers clone only for a single
 * selection, and remove only when no unsaved Ez Connect server is selected. Actions map the
 * positions back to Server objects through the ListView, then clone one server, create shortcuts,
 * or hand the servers to a delete dialog.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.EzConnectServer;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The selection lives in serverAdapter.selectedItems, so every path that ends the action mode clears
 * it and refreshes the adapter.
 */
final class ServerContextualCallback implements AbsListView.MultiChoiceModeListener {
    ServerContextualCallback(ServerListFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the inflated menu.
        fragment.getActivity().getMenuInflater().inflate(R.menu.servers_activity_contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        final Set<Integer> selectedPositions = fragment.serverAdapter.selectedItems;
        // The title count comes from selectedItems, the same set getSelectedServers reads.
        mode.setTitle(fragment.getString(R.string.servers_contextual_action_bar_title_fmt, selectedPositions.size()));
        return true;
    }

    /**
     * Maps each selected position to its row's Server through the ListView. The array order
     * follows the set's iteration order.
     */
    private Server[] getSelectedServers() {
        final Set<Integer> positions = fragment.serverAdapter.selectedItems;
        final List<Server> servers = new ArrayList<Server>();
        for (final int position : positions) {
            servers.add((Server) listView.getItemAtPosition(position));
        }
        return servers.toArray(new Server[0]);
    }

    /**
     * After any item, including an unrecognized one, the selection is cleared, the adapter
     * refreshed and the mode finished.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        final Server[] selectedServers = getSelectedServers();
        switch (item.getItemId()) {
            case R.id.servers_contextual_action_clone: {
                // Clone is visible only when exactly one server is selected, so index 0 is that
                // server.
                final Server server = selectedServers[0];
                // Asks for the master password first when one is set and not yet entered.
                if (App.getInstance(fragment.getActivity()).getMasterPassword() != null
                        && !App.getInstance(fragment.getActivity()).isMasterPasswordEntered()) {
                    // A copy is kept on the fragment while the master-password dialog is shown
                    // with request code 3.
                    fragment.currentServer = server.duplicate();
                    PasswordEntryDialogFragment.show(fragment.getFragmentManager(), fragment, 3);
                    break;
                }
                // Without a pending master password, a copy goes straight to startServerParameters
                // and the original is left unchanged.
                AppUtils.startServerParameters(fragment.getActivity(), server.duplicate());
                break;
            }

            case R.id.servers_contextual_action_create_shortcut:
                ServerListFragment.createShortcuts(fragment, selectedServers);
                break;

            case R.id.servers_contextual_action_remove:
                // The servers are stored on the fragment before the dialog opens, because the
                // selection is cleared right after this switch.
                fragment.selectedServers = selectedServers;
                DeleteServerDialog.showDeleteDialog(fragment.getFragmentManager(), fragment);
                break;
        }
        fragment.serverAdapter.selectedItems.clear();
        fragment.serverAdapter.notifyDataSetChanged();
        mode.finish();
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, including when the user dismisses it without choosing an
        // action and after mode.finish() above, so the selection is cleared on each path.
        fragment.serverAdapter.selectedItems.clear();
        fragment.serverAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checked) {
            fragment.serverAdapter.selectedItems.add(position);
            fragment.serverAdapter.notifyDataSetChanged();
        } else {
            // position is boxed here, so Set.remove deletes the value itself. Set has no
            // remove-by-index overload.
            fragment.serverAdapter.selectedItems.remove(position);
            fragment.serverAdapter.notifyDataSetChanged();
        }

        final Server[] selectedServers = getSelectedServers();
        // Counts the mapped Server objects, one per selected position, so it matches the set size
        // shown by onPrepareActionMode.
        mode.setTitle(fragment.getString(R.string.servers_contextual_action_bar_title_fmt, selectedServers.length));

        // Check if any of the servers are the unsaved Ez Connect servers.
        boolean hasUnsavedEzConnectServer = false;
        for (final Server server : selectedServers) {
            if (server instanceof EzConnectServer) {
                // A row ID of -1 marks the server as unsaved. A single such server hides remove
                // for the whole selection.
                if (((EzConnectServer) server).mRowId == -1)
                    hasUnsavedEzConnectServer = true;
            }
        }

        final Menu menu = mode.getMenu();
        // With two rows checked, clone is hidden. Unchecking one makes it visible again.
        menu.findItem(R.id.servers_contextual_action_clone).setVisible(selectedServers.length == 1);
        menu.findItem(R.id.servers_contextual_action_remove).setVisible(!hasUnsavedEzConnectServer);
    }

    private ServerListFragment fragment;
    private ListView listView;
}
