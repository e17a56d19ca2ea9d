/*
 * Lists the saved gateways: onResume reloads them from the "main" database, sorts them and copies
 * them into the list behind gatewayAdapter. Long-press selection is run by
 * GatewayChoiceModeListener, which stores the chosen gateways in selectedGateways before the
 * delete dialog calls onConfirm. Backup and restore run as AsyncTasks. Their results reach the UI
 * in onPostExecute when the fragment is resumed; otherwise they are parked in the task's failed
 * and error fields for onResume to report. Adding or cloning a gateway may first ask for the
 * password, and the request code comes back through onResult.
 */
package unnamed;

import android.app.ListFragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class Fragment2 extends ListFragment implements MessageDialogFragment.ResultListener, DeleteGatewayDialogFragment.GatewayTarget, PasswordEntryDialogFragment.PasswordResultCallback {

    /**
     * Request code passed to the password dialog when adding a server; onResult then opens the
     * editor on a new Gateway.
     */
    static final int PENDING_GATEWAY_PARAMETERS = 2;

    /**
     * Request code for cloning after a password prompt; onResult opens the editor on
     * pendingGateway, which the choice-mode listener sets before it shows the prompt.
     */
    static final int PENDING_GATEWAY_CLONE = 3;

    /**
     * These result codes, together with the next one, are given to MessageDialogFragment and come
     * back to onWarningConfirmed, which uses them to tell the restore warning from the
     * backup-overwrite warning.
     */
    private static final int YES_I_WANT_TO_RESTORE_APPLICATION_DATA = 5;

    private static final int YES_I_WANT_TO_BACKUP_APPLICATION_DATA = 6;

    /**
     * Opened read-only in loadGateways and writable in onConfirm; each use closes its handle
     * afterwards.
     */
    private DatabaseHelper database;

    /**
     * Backs gatewayAdapter. loadGateways replaces its contents in place instead of assigning a new
     * list, so the adapter keeps seeing it.
     */
    private ArrayList<Gateway> gateways = new ArrayList<Gateway>();

    GatewayItemHolder gatewayAdapter;

    /**
     * Set by GatewayChoiceModeListener just before the delete dialog is shown; onConfirm deletes
     * these gateways and getGatewayId reports their count.
     */
    Gateway[] selectedGateways;

    /**
     * Both progress dialogs are dismissed and nulled in onPause, then recreated in onResume while
     * their task is still unfinished.
     */
    ProgressDialog restoreProgress;

    ProgressDialog backupProgress;

    /**
     * Non-null from the moment a task is started until its result has been shown, either in
     * onPostExecute while resumed or later in onResume; the cancel helpers also clear it.
     */
    RestoreTask restoreTask;

    BackupTask backupTask;

    /**
     * Copy of the gateway to clone, held while the password dialog is open.
     */
    Gateway pendingGateway;

    /**
     * Static so the task inner classes can report an IOException through the fragment's manager;
     * the dialog text is the exception message.
     */
    static void showErrorDialog(Fragment2 fragment, Exception error) {
        MessageDialogFragment2.show(fragment.getFragmentManager(), fragment.getString(R.string.error_message_dialog_title), error.getMessage());
    }

    /**
     * Acts only on a RUNNING task. cancel(false) lets doInBackground run to its end, but AsyncTask
     * then calls onCancelled instead of onPostExecute, so the result is dropped. Clearing the
     * field stops onResume from showing the progress dialog again. A task that is PENDING or
     * FINISHED stays in place.
     */
    static void cancelBackupTask(Fragment2 fragment) {
        if (fragment.backupTask != null && fragment.backupTask.getStatus() == AsyncTask.Status.RUNNING) {
            fragment.backupTask.cancel(false);
            fragment.backupTask = null;
        }
    }

    /**
     * Same rules as cancelBackupTask, applied to the restore task.
     */
    static void cancelRestoreTask(Fragment2 fragment) {
        if (fragment.restoreTask != null && fragment.restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            fragment.restoreTask.cancel(false);
            fragment.restoreTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its task fields and the tasks' captured fragment reference across
        // activity recreation, which the pause/resume hand-off depends on.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        database = new DatabaseHelper(getActivity(), "main", new ActivityStateSaver(getActivity()));
        // The adapter wraps the gateways list itself and must exist before onActivityCreated
        // attaches it.
        gatewayAdapter = new GatewayItemHolder(gateways);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gateways, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView mListView = getListView();
        mListView.setItemsCanFocus(false);
        // Modal multiple choice starts an action mode on long press and sends each check change to
        // the listener, which keeps checkedPositions in the adapter.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new GatewayChoiceModeListener(this, mListView));
        setListAdapter(gatewayAdapter);
    }

    /**
     * Reads every gateway through a readable handle, which is closed even if loading throws. It
     * then sorts them with GatewayComparator, swaps them into the adapter's list and refreshes the
     * view.
     */
    private void loadGateways() {

        ArrayList<Gateway> gateways;

        final SQLiteDatabase db = database.getReadableDatabase();
        try {
            gateways = Gateway.loadAll(db);
        } finally {
            db.close();
        }

        Collections.sort(gateways, new GatewayComparator(this));
        // clear and addAll keep the same list object the adapter was built around.
        this.gateways.clear();
        this.gateways.addAll(gateways);
        gatewayAdapter.notifyDataSetChanged();
    }

    /**
     * Progress dialogs are dropped while paused. The tasks keep running, and their onPostExecute
     * checks isResumed before touching the UI.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (null != backupProgress && backupProgress.isShowing()) {
            backupProgress.dismiss();
            backupProgress = null;
        }

        if (null != restoreProgress && restoreProgress.isShowing()) {
            restoreProgress.dismiss();
            restoreProgress = null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        //clear all notifications
        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Reloaded before the task checks, so a restore that finished while paused is already
        // shown in the list.
        loadGateways();

        // failed is set whenever a task finished while the fragment was not resumed, and error
        // stays null on success. A backup that completed without an exception during a pause is
        // simply cleared here, with no dialog. A task not marked failed has not finished yet, so
        // its progress dialog is shown again.
        if (backupTask != null) {
            if (backupTask.failed) {
                Exception error = backupTask.error;
                backupTask = null;

                if (error != null) {
                    MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), error.getMessage());
                }
            } else {
                showBackupProgress();
            }
        }

        // Same handling for restore; its list reload already happened above.
        if (restoreTask != null) {
            if (restoreTask.failed) {
                Exception error = restoreTask.error;
                restoreTask = null;

                if (error != null) {
                    MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), error.getMessage());
                }
            } else {
                showRestoreProgress();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gateways_fragment_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.gateways_action_activate);
        // The activate item from the menu resource is always hidden.
        item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.gateways_action_add_server:
                // If a verification phrase is stored but the session is not valid, the password
                // dialog runs first, and onResult opens the editor for PENDING_GATEWAY_PARAMETERS.
                if ((null != App.getApp(getActivity()).readVerificationPhrase()) && !App.getApp(getActivity()).isSessionValid()) {
                    PasswordEntryDialogFragment.show(getFragmentManager(), this, PENDING_GATEWAY_PARAMETERS);
                    return true;
                }

                AppUtils.startGatewayParameters(getActivity(), new Gateway());
                return true;

            case R.id.gateways_action_settings:
                AppUtils.openApplicationSettings(getActivity());
                return true;
            case R.id.gateways_action_activate:
                getActivity();
                return true;

            case R.id.gateways_action_backup_appdata:

                //show warning if backup file exists
                {
                    final App app = App.getApp(getActivity());
                    final BackupManager backupManager = app.backupManager;
                    // If an "appdatabackup" file already exists in the backup directory, the
                    // backup waits for onWarningConfirmed with
                    // YES_I_WANT_TO_BACKUP_APPLICATION_DATA.
                    if ((new File(backupManager.backupDir, "appdatabackup")).exists()) {
                        MessageDialogFragment.show(getFragmentManager(), getString(R.string.backup_file_exists_warning_dialog_title), getString(R.string.backup_file_exists_warning_dialog_message), this, YES_I_WANT_TO_BACKUP_APPLICATION_DATA);
                        return true;
                    }
                }

                backupTask = new BackupTask();
                // The progress dialog is created before execute because onPostExecute dismisses
                // backupProgress.
                showBackupProgress();
                backupTask.execute();

                return true;

            case R.id.gateways_action_restore_appdata:

                //restore overwrites all app data.  warn the user before proceeding.

                MessageDialogFragment.show(getFragmentManager(),
                        getString(R.string.backup_overwrite_warning_dialog_title),
                        getString(R.string.backup_overwrite_warning_dialog_message),
                        this,
                        YES_I_WANT_TO_RESTORE_APPLICATION_DATA);

                // The restore task is started only from onWarningConfirmed, once the user accepts
                // the warning.
                return true;

            // The host activity must implement SessionListener here and in the about case, or the
            // cast throws ClassCastException.
            case R.id.gateways_action_help:
                ((SessionListener) getActivity()).showHelp();
                return true;
            case R.id.gateways_action_about:
                ((SessionListener) getActivity()).showAbout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives the code given to MessageDialogFragment and ignores unknown codes; each branch
     * starts a fresh task with its progress dialog, as the menu path does.
     */
    @Override
    public final void onWarningConfirmed(int result) {

        switch (result) {
            case YES_I_WANT_TO_RESTORE_APPLICATION_DATA:

                restoreTask = new RestoreTask();
                showRestoreProgress();
                restoreTask.execute();
                break;

            case YES_I_WANT_TO_BACKUP_APPLICATION_DATA:

                backupTask = new BackupTask();
                showBackupProgress();
                backupTask.execute();
                break;
        }

    }

    /**
     * Deletes each selected gateway in its own transaction while holding the static
     * DatabaseHelper.EMPTY_ARRAY monitor. Servers that point at the gateway get gateway_id 0, then
     * its gateways row is deleted. Only when exactly one row goes is the transaction marked
     * successful and the cipher saved. Otherwise the RuntimeException ends the transaction
     * unmarked, which rolls back that gateway's update and delete, stops the loop with earlier
     * gateways already committed, and skips loadGateways. Selecting ids 4 and 7 gives two separate
     * commits.
     */
    @Override
    public final void onConfirm() {

        synchronized (DatabaseHelper.EMPTY_ARRAY) {

            final DatabaseHelper.DatabaseWrapper db = database.openDatabase();
            try {
                for (Gateway gateway : selectedGateways) {
                    db.database.beginTransaction();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("gateway_id", 0L);
                        db.update("servers", values, "gateway_id=" + gateway.mRowId);
                        if (db.delete("gateways", "_id=" + gateway.mRowId) == 1) {
                            db.database.setTransactionSuccessful();
                            // let the helper's listener know that the data changed
                            if (DatabaseHelper.getCipher(database) != null) {
                                DatabaseHelper.getCipher(database).save();
                            }
                        } else {
                            throw new RuntimeException();
                        }
                    } finally {
                        db.database.endTransaction();
                    }
                }
            } finally {
                // Closed in finally so the handle is released even when a deletion fails.
                db.database.close();
            }
        }

        // Runs after the lock is released and the handle closed, to refresh the list.
        loadGateways();
    }

    /**
     * Returns how many gateways are selected, not a row id.
     */
    @Override
    public final int getGatewayId() {
        return selectedGateways.length;
    }

    /**
     * Adapter over the fragment's gateways list. Resource id 0 is passed because getView inflates
     * gateways_item itself. checkedPositions holds Integer list positions kept up to date by
     * GatewayChoiceModeListener.
     */
    final class GatewayItemHolder extends ArrayAdapter<Gateway> {

        HashSet checkedPositions = new HashSet<Integer>();
        final Fragment2 fragment = Fragment2.this;

        public GatewayItemHolder(ArrayList<Gateway> gateways) {
            super(Fragment2.this.getActivity(), 0, gateways);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            TextView descriptionView;
            TextView addressView;
            ImageView iconView;

            Gateway gateway = getItem(position);

            // Reuses a recycled row when one is given; otherwise inflates a new row without
            // attaching it to parent.
            View view = convertView != null ? convertView : Fragment2.this.getActivity().getLayoutInflater().inflate(R.layout.gateways_item, parent, false);

            Gateway.ViewHolder viewHolder = null;
            Object tag = view.getTag();
            // A row whose tag is not a Gateway.ViewHolder, including a fresh row with no tag, gets
            // a new holder whose views are looked up once and stored in the tag.
            if (tag instanceof Gateway.ViewHolder) {
                viewHolder = (Gateway.ViewHolder) tag;
            }

            if (viewHolder == null) {
                viewHolder = new Gateway.ViewHolder();
                viewHolder.descriptionView = (TextView) view.findViewById(R.id.first_line);
                viewHolder.addressView = (TextView) view.findViewById(R.id.second_line);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.gateway_list_item_view_quick_edit_button);
                view.setTag(viewHolder);
            }

            descriptionView = viewHolder.descriptionView;
            addressView = viewHolder.addressView;
            iconView = viewHolder.iconView;

            String addr = gateway.getLabel();
            descriptionView.setText(addr);

            boolean showAddress = true;

            // The second line is hidden when the label already contains the address. Label "gw1"
            // with address "gw1" shows one line; label "Main gateway" with address "gw1" shows
            // both.
            if (addr.contains(gateway.mAddress)) {
                showAddress = false;
            }

            if (showAddress) {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(gateway.mAddress);

            } else {
                addressView.setVisibility(View.GONE);
            }

            // Rows are recycled, so a new listener on each bind ties the row's button to the
            // gateway it now shows.
            iconView.setOnClickListener(new GatewayClickListener(this, gateway));

            return view;
        }
    }

    /**
     * Replaces any earlier dialog reference; cancelling this dialog goes to
     * ProgressCancelListener.
     */
    private void showBackupProgress() {
        backupProgress = new ProgressDialog(getActivity());
        backupProgress.setMessage(getString(R.string.back_up_progress_dialog_message));
        backupProgress.setOnCancelListener(new ProgressCancelListener(this));
        backupProgress.show();
    }

    /**
     * Cancelling the restore dialog goes to ProgressDismissListener.
     */
    private void showRestoreProgress() {
        restoreProgress = new ProgressDialog(getActivity());
        restoreProgress.setMessage(getString(R.string.restore_progress_dialog_message));
        restoreProgress.setOnCancelListener(new ProgressDismissListener(this));
        restoreProgress.show();
    }

    /**
     * Finishes an action deferred behind the password dialog; the code is the one passed to
     * PasswordEntryDialogFragment.show.
     */
    @Override
    public final void onResult(int result) {

        switch (result) {
            case PENDING_GATEWAY_PARAMETERS:

                AppUtils.startGatewayParameters(getActivity(), new Gateway());
                break;

            case PENDING_GATEWAY_CLONE:

                AppUtils.startGatewayParameters(getActivity(), pendingGateway);
                break;
        }
    }

    /**
     * Runs the restore off the UI thread and returns any IOException as its result instead of
     * throwing, so onPostExecute can report it on the UI thread.
     */
    final class RestoreTask extends AsyncTask<Void, Void, IOException> {

        private Fragment2 fragment = Fragment2.this;
        public Exception error = null;
        public boolean failed = false;
        /**
         * Evaluated when the task is constructed, so the fragment must be attached to an activity
         * at that moment.
         */
        private final App app = App.getApp(getActivity());

        @Override
        protected final IOException doInBackground(Void... params) {
            return restoreAppData();
        }

        /**
         * While resumed, it clears the fragment's field, dismisses the dialog, shows any error and
         * reloads the list, even after a failure. Otherwise it records failed and error for
         * onResume.
         */
        @Override
        protected final void onPostExecute(IOException result) {
            Exception error = result;
            if (fragment.isResumed()) {
                fragment.restoreTask = null;
                fragment.restoreProgress.dismiss();
                if (error != null) {
                    Fragment2.showErrorDialog(fragment, error);
                }
                fragment.loadGateways();
            } else {
                this.failed = true;
                this.error = error;
            }
        }

        private IOException restoreAppData() {
            try {
                app.backupManager.restoreBackup();
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }

    /**
     * Same pattern as RestoreTask for creating a backup, except that onPostExecute does not reload
     * the gateway list.
     */
    final class BackupTask extends AsyncTask<Void, Void, IOException> {

        private Fragment2 fragment = Fragment2.this;
        public Exception error = null;
        public boolean failed = false;
        private final App app = App.getApp(getActivity());

        @Override
        protected final IOException doInBackground(Void... params) {
            return backupAppData();
        }

        @Override
        protected final void onPostExecute(IOException result) {

            Exception error = result;

            if (fragment.isResumed()) {

                fragment.backupTask = null;

                fragment.backupProgress.dismiss();

                if (error != null) {
                    Fragment2.showErrorDialog(fragment, error);
                }

            } else {

                this.failed = true;
                this.error = error;
            }
        }

        private IOException backupAppData() {
            try {
                app.backupManager.createBackup();
                return null;
            } catch (IOException e) {
                return e;
            }
        }
    }
}
