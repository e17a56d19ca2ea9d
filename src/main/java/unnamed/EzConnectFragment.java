/*
 * Screen fragment that turns the EZ connect option on by logging in to the configured XMPP server
 * through the app's P2pProvider. onActivityCreated restores the checkbox and credential fields
 * from preferences and wires the listeners. connect() either asks for the password first, and
 * re-runs itself from onResult, or starts a ConnectTask. The task connects in the background,
 * waits for a terminal status from its callback and returns a ConnectResult. That result is
 * applied at once if the fragment is resumed, otherwise it is kept on the task and applied in
 * onResume. Retaining the instance keeps connectTask alive across activity recreation.
 */
package unnamed;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.R;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import javax.crypto.SecretKey;

public final class EzConnectFragment extends Fragment implements PasswordEntryDialogFragment.PasswordResultCallback {
    /**
     * Holds the username and password fields; it is visible only while the checkbox is checked.
     */
    View credentialsLayout;
    EditText usernameEdit;
    EditText passwordEdit;
    /**
     * Credentials that connect() passes to ConnectTask as its two string arguments.
     */
    String ezUsername;
    String ezPassword;
    CheckBox ezConnectCheckBox;
    ConnectTask connectTask;
    private ProgressDialog progressDialog;

    /**
     * GONE, unlike INVISIBLE, also removes the block's space from the layout.
     */
    static void setCredentialsVisible(EzConnectFragment fragment, boolean visible) {
        fragment.credentialsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only a running task is cancelled and cleared; a pending or finished task stays referenced.
     * cancel(true) may interrupt the background wait.
     */
    static void cancelConnectTask(EzConnectFragment fragment) {
        if (fragment.connectTask != null && fragment.connectTask.getStatus() == AsyncTask.Status.RUNNING) {
            fragment.connectTask.cancel(true);
            fragment.connectTask = null;
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment, and so connectTask, across configuration changes, so a result that
        // arrives while no activity is shown is not lost.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutinflater, final ViewGroup viewgroup, final Bundle bundle) {
        return layoutinflater.inflate(R.layout.ez_connect_settings, viewgroup, false);
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        View view = getView();
        App app = App.getApp(getActivity());
        ezConnectCheckBox = (CheckBox) view.findViewById(R.id.enable_ez_connect_checkbox);
        usernameEdit = (EditText) view.findViewById(R.id.username_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        credentialsLayout = view.findViewById(R.id.ez_connect_credentials_linear_layout);
        Button okButton = (Button) view.findViewById(R.id.ok_button);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        // Defaults to false, which hides the credentials and leaves the username empty.
        final boolean ezConnect = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_enable_ez_connect_key", false);
        ezConnectCheckBox.setChecked(ezConnect);
        credentialsLayout.setVisibility(ezConnect ? View.VISIBLE : View.GONE);
        if (ezConnect) {
            usernameEdit.setText(app.getStoredUsername());
        }
        ezConnectCheckBox.setOnCheckedChangeListener(new CheckedChangeHandler(this));
        okButton.setOnClickListener(new ConnectClickListener(this, app));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public final void onResult(int i) {
        connect();
    }

    /**
     * A stored verification phrase together with a session that is not valid shows the password
     * dialog, with this fragment as callback. Any other case connects at once. Example: with no
     * phrase stored, the task starts directly.
     */
    final void connect() {
        App app = App.getApp(getActivity());
        boolean valid = null != app.readVerificationPhrase();

        if (valid && !app.isSessionValid()) {
            PasswordEntryDialogFragment.show(getFragmentManager(), this, 0);
        } else {
            connectTask = new ConnectTask();
            connectTask.execute(new String[]{ezUsername, ezPassword});
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onResume() {
        // Three cases: a cancelled task is forgotten, a finished task has its stored result
        // applied now, and a running task gets its progress dialog back.
        super.onResume();
        if (connectTask != null) {
            if (connectTask.cancelled) {
                connectTask = null;
            } else if (connectTask.finished) {
                ConnectResult pendingResult = connectTask.result;
                connectTask = null;
                pendingResult.handle(this);
            } else {
                showProgressDialog();
            }
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        // Touching outside does not cancel the dialog; the back key still can, which reaches
        // CancelListener2.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.literal_simple_connect_connecting_to_fmt, App.getApp(getActivity()).getXmppServerConfig()));
        progressDialog.setOnCancelListener(new CancelListener2(this));
        progressDialog.show();
    }

    /**
     * Raw AsyncTask whose cancelled and finished flags, and result, let onResume pick up what
     * happened while the fragment was paused.
     */
    final class ConnectTask extends AsyncTask {
        public boolean cancelled = false;
        public boolean finished = false;
        ConnectResult result;
        private EzConnectFragment owner;

        private ConnectTask() {
            super();
            owner = EzConnectFragment.this;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return connectInBackground((String[]) objects);
        }

        @Override
        protected final void onCancelled(Object o) {
            cancelled = true;
            owner.connectTask = null;
            if (owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }
        }

        @Override
        protected final void onPostExecute(Object o) {
            ConnectResult connectResult = (ConnectResult) o;
            finished = true;
            // When not resumed, the result is stored for onResume, which clears connectTask
            // itself.
            if (owner.isResumed()) {
                owner.connectTask = null;
                owner.progressDialog.dismiss();
                connectResult.handle(owner);
            } else {
                result = connectResult;
            }
        }

        @Override
        protected final void onPreExecute() {
            owner.showProgressDialog();
        }

        /**
         * Drops any earlier connection and listener, registers a P2pCallback, connects, then
         * blocks until the callback reports status 2 or 3. Cancellation is checked after each
         * blocking step and returns null; every exit after registration removes the callback
         * again.
         */
        private ConnectResult connectInBackground(String... args) {
            App app = App.getApp(owner.getActivity());
            P2pProvider p2pProvider = app.getP2pProvider(true);
            p2pProvider.disconnect(p2pProvider.handle);
            synchronized (app.listenerLock) {
                app.p2pListener = null;
            }
            if (isCancelled()) {
                return null;
            } else {
                Object errorMessageLock;
                try {
                    // A plain Object used as the wait monitor for the callback; the cause of a
                    // reflective failure is rethrown unchecked.
                    errorMessageLock = Object.class.getDeclaredConstructor().newInstance();
                } catch (Throwable t) {
                    throw rethrow(t.getCause());
                }
                // One-element arrays let the callback hand back status and message; the wait loop
                // reads them under errorMessageLock, which the callback also receives.
                final int[] statusHolder = {0};
                final String[] errorMessage = new String[1];
                P2pCallback callback = new P2pCallback(this, errorMessageLock, statusHolder, errorMessage);
                synchronized (p2pProvider.listeners) {
                    p2pProvider.listeners.add(callback);
                }
                final String xmppUserName = args[0];
                final String xmppPassword = args[1];
                XmppAddress xmppServerConfig = app.getXmppServerConfig();
                P2pProvider.probeXmppPort(xmppServerConfig);
                String host = xmppServerConfig.host;
                int port = xmppServerConfig.port;
                String clientId = P2pProvider.generateClientId();
                boolean ignoreBadSslCert = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_ignore_bad_xmpp_ssl_certificate_key", false);
                p2pProvider.connect(p2pProvider.handle, host, port, xmppUserName, xmppPassword, clientId, ignoreBadSslCert);
                // connect returned after a cancel: unregister the callback so it no longer refers
                // to this task.
                if (isCancelled()) {
                    synchronized (p2pProvider.listeners) {
                        p2pProvider.listeners.remove(callback);
                    }
                    return null;
                } else {
                    synchronized (errorMessageLock) {
                        // Only 2 and 3 end the wait; the loop checks again after every wake-up.
                        // cancel(true) interrupts the wait, and the isCancelled check below then
                        // returns null.
                        while (statusHolder[0] != 2 && statusHolder[0] != 3) {
                            try {
                                errorMessageLock.wait();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    synchronized (p2pProvider.listeners) {
                        p2pProvider.listeners.remove(callback);
                    }
                    if (isCancelled()) {
                        return null;
                    } else {
                        int res;
                        // Status 3 becomes an ErrorResult with the reported message; any other
                        // status, including one left after an interrupted wait, becomes a
                        // SuccessResult with the credentials.
                        if (statusHolder[0] != 3) {
                            res = 2;
                        } else {
                            res = 3;
                        }
                        if (res != 3) {
                            return new SuccessResult(xmppUserName, xmppPassword);
                        } else {
                            String message = errorMessage[0];
                            return new ErrorResult(message);
                        }
                    }
                }
            }
        }

        /**
         * The unchecked cast to T lets a checked Throwable be thrown without declaring it. The
         * return type lets callers write throw rethrow(...), so the compiler sees that branch end.
         */
        private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

    static final class ErrorResult implements ConnectResult {
        private String message;

        public ErrorResult(String s) {
            super();
            message = s;
        }

        @Override
        public final void handle(EzConnectFragment ezConnectFragment) {
            MessageDialogFragment2.show(ezConnectFragment.getFragmentManager(), ezConnectFragment.getString(R.string.error_message_dialog_title), message);
        }
    }

    /**
     * Saves the credentials after a successful login and closes the activity with RESULT_OK (-1).
     */
    static final class SuccessResult implements ConnectResult {
        private String username;
        private String password;

        public SuccessResult(String username, String password) {
            super();
            this.username = username;
            this.password = password;
        }

        @Override
        public final void handle(EzConnectFragment ezConnectFragment) {
            App app = App.getApp(ezConnectFragment.getActivity());
            Toast.makeText(ezConnectFragment.getActivity(), ezConnectFragment.getString(R.string.literal_simple_connect_connected_to_fmt, app.getXmppServerConfig()), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
            editor.putBoolean("pref_enable_ez_connect_key", true);
            // commit writes the preference synchronously before the activity finishes.
            editor.commit();
            String key;
            String password1;
            // With a verification phrase, the password is stored encrypted with the master key. A
            // missing key or a failed encryption throws. key briefly holds the password for
            // encrypt; by the time it is saved, it holds the username in both branches.
            if (null != app.readVerificationPhrase()) {
                key = password;
                SecretKey masterKey = app.masterKey;
                if (masterKey == null) {
                    throw new RuntimeException();
                } else {
                    try {
                        password1 = app.encrypt(key, masterKey);
                    } catch (Exception ex) {
                        throw new RuntimeException();
                    }
                    key = username;
                }
            } else {
                key = username;
                password1 = password;
            }
            // Database access is serialized on a shared lock, and the database is closed in
            // finally even if the save throws.
            synchronized (DatabaseHelper.EMPTY_ARRAY) {
                DatabaseHelper.DatabaseWrapper databasewrapper = app.databaseHelper.openDatabase();
                try {
                    App.saveConnectParams(databasewrapper, key, password1);
                } finally {
                    databasewrapper.database.close();
                }
            }
            ezConnectFragment.getActivity().setResult(-1, null);
            ezConnectFragment.getActivity().finish();
        }
    }

    /**
     * Outcome of a connection attempt, applied to the fragment on the UI thread.
     */
    interface ConnectResult {
        void handle(EzConnectFragment ezConnectFragment);
    }
}
