/*
 * Drives the contextual action mode of the gateway list. Each check change is mirrored into the
 * adapter's checkedPositions set, then the mode is retitled with the count, and the clone item is
 * shown only for a single selection. An action either hands the selection to the fragment and
 * opens the delete dialog, whose confirmation reaches Fragment2.onConfirm, or edits a copy of the
 * one gateway, possibly after a password prompt. After any action the checks are cleared and the
 * mode finishes.
 */
package unnamed;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class GatewayChoiceModeListener implements AbsListView.MultiChoiceModeListener {

    private Fragment2 fragment;
    private ListView listView;

    GatewayChoiceModeListener(Fragment2 fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

        //Create the menu from the xml resource
        fragment.getActivity().getMenuInflater().inflate(R.menu.gateways_fragment_contextual_menu, menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Titles the mode with the size of the raw checked set.
        Set checkedPositions = fragment.gatewayAdapter.checkedPositions;
        actionMode.setTitle(fragment.getString(R.string.gateways_contextual_action_bar_title_fmt, checkedPositions.size()));
        return true;
    }

    /**
     * Maps each checked position to its gateway through the list view. The set is a HashSet, so
     * the array's order follows hashing, not list order.
     */
    private Gateway[] getSelectedGateways() {
        Set<Integer> mCheckedPositions = fragment.gatewayAdapter.checkedPositions;
        List<Gateway> list = new ArrayList<Gateway>();

        for (int position : mCheckedPositions) {
            final Gateway gateway = (Gateway) listView.getItemAtPosition(position);
            list.add(gateway);
        }
        return list.toArray(new Gateway[0]);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        Gateway[] selected = getSelectedGateways();

        switch (menuItem.getItemId()) {

            case R.id.gateways_contextual_action_remove:
                fragment.selectedGateways = selected;
                DeleteGatewayDialogFragment.show(fragment.getFragmentManager(), fragment);
                break;

            case R.id.gateways_contextual_action_clone:

                // selected holds exactly one gateway here, because onItemCheckedStateChanged shows
                // the clone item only for a single selection.
                Gateway gateway = selected[0];

                // With a stored verification phrase and an invalid session, the copy waits in
                // pendingGateway until onResult receives PENDING_GATEWAY_CLONE.
                if ((null != App.getApp(fragment.getActivity()).readVerificationPhrase()) && !App.getApp(fragment.getActivity()).isSessionValid()) {
                    fragment.pendingGateway = gateway.copy();
                    PasswordEntryDialogFragment.show(fragment.getFragmentManager(), fragment, Fragment2.PENDING_GATEWAY_CLONE);
                    break;
                }

                AppUtils.startGatewayParameters(fragment.getActivity(), gateway.copy());

                break;
        }

        // Runs for every item id, including ones not handled above, so the selection is always
        // reset.
        Fragment2.GatewayItemHolder adapter = fragment.gatewayAdapter;
        adapter.checkedPositions.clear();
        adapter.notifyDataSetChanged();
        actionMode.finish();

        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        Fragment2.GatewayItemHolder adapter = fragment.gatewayAdapter;
        adapter.checkedPositions.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

        Fragment2.GatewayItemHolder adapter;

        if (checked) {
            adapter = fragment.gatewayAdapter;
            adapter.checkedPositions.add(position);
            adapter.notifyDataSetChanged();

        } else {
            adapter = fragment.gatewayAdapter;
            // position is autoboxed and Set.remove(Object) removes that Integer from the set.
            adapter.checkedPositions.remove(position);
            adapter.notifyDataSetChanged();
        }

        Gateway[] selected = getSelectedGateways();

        actionMode.setTitle(fragment.getString(R.string.gateways_contextual_action_bar_title_fmt, selected.length));

        Menu menu = actionMode.getMenu();

        MenuItem cloneMenuItem = menu.findItem(R.id.gateways_contextual_action_clone);

        // Two checked rows hide the clone item; one checked row shows it.
        cloneMenuItem.setVisible(selected.length == 1);
    }
}
