/*
 * Entry activity that routes a launch intent to a remote session once the licence has been
 * accepted. RDP parameters carried in the intent go straight to SessionActivity. Otherwise a
 * stored server id picks a server, and a master password prompt may come first. Most servers are
 * launched and the activity finishes, but an EzConnectServer starts a P2pConnectTask that waits
 * for a final P2P connection state. ActivityState survives configuration changes and holds the
 * server, its id and the running task. The task's activity field is cleared in onDestroy and set
 * again in onResume, so a result that arrives in between is kept and applied later.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import unnamed.ActivityCancelListener;
import unnamed.ActivityFinishOnCancelListener;
import unnamed.ActivityStateSaver;
import unnamed.ConnectingCancelListener;
import unnamed.DatabaseHelper;
import unnamed.EzConnectDialogListener;
import unnamed.ExitActivityClickListener;
import unnamed.ExitOnClickListener;
import unnamed.FinishActivityCancelListener;
import unnamed.FinishActivityClickListener;
import unnamed.FinishOnCancelListener;
import unnamed.GrowableByteBuffer;
import unnamed.LicenseAcceptListener;
import unnamed.MainCancelListener;
import unnamed.MainFinishClickListener;
import unnamed.McsResultListener;
import unnamed.PasswordEntryClickListener;
import unnamed.ReceivingBuffer;
import unnamed.ShowDialogClickListener;
import unnamed.XmppConnectThread;

public class MainActivity extends Activity {
	/**
	 * Managed dialog ids for showDialog; onCreateDialog builds each one once, and onPrepareDialog
	 * updates only DIALOG_CONNECT_ERROR before every showing.
	 */
	private static final int DIALOG_ENTER_MASTER_PASSWORD = 1;
	private static final int DIALOG_INCORRECT_MASTER_PASSWORD = 2;
	private static final int DIALOG_INVALID_SHORTCUT_MESSAGE = 3;
	private static final int DIALOG_CONNECT_ERROR = 4;
	
	
	/**
	 * Never null after onCreate: either the instance retained across a configuration change or a
	 * fresh one.
	 */
	ActivityState state;
	
	/**
	 * Created by showConnectingDialog; onPostExecute and onCancelled dereference it, so it must
	 * exist for the activity the task is attached to.
	 */
	ProgressDialog connectingDialog;
	
	/**
	 * Read by onPrepareDialog, so it has to be set before showDialog(DIALOG_CONNECT_ERROR).
	 */
	String errorMessage;
	
	static final class ActivityState {
		EzConnectServer server;

		/**
		 * -1 means the intent named no server, and connectToServer then opens CentralActivity.
		 */
		long serverId = -1;
		P2pConnectTask connectTask;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns whatever onRetainNonConfigurationInstance handed back before a rotation, so a
		// running connect task and the chosen server carry over.
		state = (ActivityState) getLastNonConfigurationInstance();
		if(state == null) {
			state = new ActivityState();
		}
		
		DatabaseHelper databaseHelper = new DatabaseHelper(this, "main", null);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.close();
		
		Intent intent = getIntent();
		
		SharedPreferences prefs = getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", MODE_PRIVATE);
		
		// Until licenseAccepted is true the EULA is shown instead, and the accept listener gets
		// the prefs and the original intent so the launch can continue from it.
		boolean licenseAccepted = prefs.getBoolean("licenseAccepted", false);
		if(licenseAccepted) {
			launchSession(intent);
		} else {
			setContentView(R.layout.license_view);
	    	
	    	WebView license = (WebView) findViewById(R.id.license_content);
	    	license.loadUrl("file:///android_asset/html/eula.html");
	    	findViewById(R.id.accept_button).setOnClickListener(new LicenseAcceptListener(this, prefs, intent));
	    	findViewById(R.id.decline_button).setOnClickListener(new FinishActivityClickListener(this));
		}
	}
	
	private void launchSession(Intent intent) {
		// A missing extra also yields -1, the same as no server.
		state.serverId = intent.getLongExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id", -1);

		RdpParameters rdpParameters = (RdpParameters) intent.getSerializableExtra("com.fenreto.android.rdpclient.api.rdp-parameters");
		// Without RDP parameters the stored-server path runs; with them, a RdplibException from
		// SessionParameters is shown as an alert instead of starting SessionActivity.
		if(rdpParameters == null) {
			connectOrAskPassword();
		} else {
			try {
				SessionParameters sessionParameters = new SessionParameters(this, rdpParameters);

				Intent sessionIntent = new Intent(this, SessionActivity.class);
				sessionIntent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", sessionParameters);
				startActivity(sessionIntent);
				finish();
			} catch(RdplibException e) {
				new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon).setMessage(e.getMessage())
						.setPositiveButton(android.R.string.ok, new ExitActivityClickListener(this)).setOnCancelListener(new FinishActivityCancelListener(this)).show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A non-null task with no activity was started by an earlier, destroyed instance. A
		// cancelled task is dropped, and a finished one has its stored result applied now. A task
		// that is still running gets a new progress dialog, because the old one went with the old
		// activity.
		if(state.connectTask != null && state.connectTask.activity == null) {
			P2pConnectTask connectTask = state.connectTask;
			connectTask.activity = this;
			
			if(connectTask.cancelled) {
				state.connectTask = null;
			} else if(connectTask.finished) {
				state.connectTask = null;
				connectTask.result.apply(this);
			} else {
				showConnectingDialog();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the back reference makes onPostExecute store the result instead of touching a
		// destroyed activity.
		if(state.connectTask != null) {
			state.connectTask.activity = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return state;
	}	
	
	private void connectOrAskPassword() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean pwdNeededOnStart = prefs.getBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", false);
		// The prompt appears when the start-up preference is set, a server id was given or EZ
		// connect is enabled, and only if a verification phrase is stored; otherwise
		// connectToServer runs directly.
		if(( pwdNeededOnStart || (state.serverId != -1) || PreferenceManager.getDefaultSharedPreferences(App.getApp(this)).getBoolean("pref_enable_ez_connect_key", false)) && App.getApp(this).readVerificationPhrase() != null) {
			showDialog(DIALOG_ENTER_MASTER_PASSWORD);
		} else {
			connectToServer();
		}
	}

	private void connectToServer() {
		if(state.serverId == -1) {
			startActivity(new Intent(this, CentralActivity.class));
			finish();
		} else {
			App app = App.getApp(this);
			
			DatabaseHelper dbHelper = new DatabaseHelper(this, "main", new ActivityStateSaver(this));
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				// A null result means the shortcut's id no longer matches a stored server.
				Server server = Server.loadById(db, state.serverId);
				if(server == null) {
					showDialog(DIALOG_INVALID_SHORTCUT_MESSAGE);
				} else if(server instanceof EzConnectServer) {
					// On a non-phone device the activity simply ends; the return still runs the
					// finally block, so db is closed.
					if(!App.isPhoneDevice()) {
						finish();
						return;
					} else {
						state.server = (EzConnectServer) server;
						if(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_enable_ez_connect_key", false)) {
							// The flag is set before the thread starts, so XmppConnectThread is
							// started at most once while p2pReady stays true.
							if(!app.p2pReady) {
								app.p2pReady = true;
								new XmppConnectThread(app).start();
							}
							
							// The task is stored in state before execute, so onPreExecute's dialog
							// and the later callbacks find it through the activity.
							state.connectTask = new P2pConnectTask(this);
							state.connectTask.execute();
						} else {
							errorMessage = getString(R.string.ez_connect_error_message);
							showDialog(DIALOG_CONNECT_ERROR);
						}
					}
				} else {
					// The open db is passed to launch and is closed by the finally block only
					// after launch returns.
					server.launch(this, db);
					finish();
				}
			} finally {
				db.close();
			}
		}
	}
	
	private void showConnectingDialog() {
		connectingDialog = new ProgressDialog(this);
		connectingDialog.setCanceledOnTouchOutside(false);
		connectingDialog.setMessage(getString(R.string.literal_connecting_to_fmt, App.getApp(this).getXmppServerConfig()));
		connectingDialog.setOnCancelListener(new ConnectingCancelListener(this));
		connectingDialog.show();
	}
	
	/**
	 * Only a RUNNING task is cancelled. cancel(true) interrupts the background thread, which ends
	 * the wait in loadResult, and onCancelled then finishes the activity.
	 */
	public static void cancelConnectTask(MainActivity activity) {
		if(activity.state.connectTask != null && activity.state.connectTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.state.connectTask.cancel(true);
			activity.state.connectTask = null;
		}
	}
	
	/**
	 * Static entry points let the listener classes reach the private launchSession and
	 * connectToServer.
	 */
	public static void handleIntent(MainActivity activity, Intent intent) {
		activity.launchSession(intent);
	}
	
	public static void connectActivity(MainActivity activity) {
		activity.connectToServer();
	}
	
	/**
	 * Waits on a background thread for a final P2P state and delivers a ConnectResult on the UI
	 * thread; cancelled, finished and result let a recreated activity pick up the outcome in
	 * onResume.
	 */
	public static final class P2pConnectTask extends AsyncTask<Object, Integer, P2pConnectTask.ConnectResult> {

		public static final class ErrorResult implements ConnectResult {
			private String message;

			public ErrorResult() {
			}

			// Length prefix: one byte below 128, otherwise two bytes with the high bit set.
			public static int writeLength(GrowableByteBuffer out, int offset, int length) {
				// Example: length 5 gives one byte 0x05 and offset+1; length 300 gives 0x8000|300
				// = 0x812C and offset+2.
				int newOffset;
				if(length < 128) {
					newOffset = offset + 1;
					out.ensureCapacity(newOffset);
					// The byte goes at capacity minus the new offset, so offsets count bytes from
					// the end of the buffer.
					out.buffer.put(out.buffer.capacity() - newOffset, (byte) length);
				} else {
					newOffset = offset + 2;
					out.putShortBigEndian(newOffset, 0x8000 | length);
				}
				return newOffset;
			}

			/**
			 * Reverses writeLength: bytes 0x81 0x2C have the high bit set, so 0x01 << 8 plus 0x2C
			 * gives 300, and the returned offset is past both bytes.
			 */
			public static int readLength(ReceivingBuffer in, int offset, int[] length) {
				length[0] = in.buffer.get(offset) & 0xff;
				int next = offset + 1;
				if((length[0] & 0x80) != 0) {
					length[0] &= ~0x80;
					length[0] = (length[0] << 8) + (in.buffer.get(next) & 0xff);
					next++;
				}
				return next;
			}

			public ErrorResult(String message) {
				this.message = message;
			}

			@Override
			public final void apply(MainActivity activity) {
				// A failed connection turns EZ connect off; commit writes it synchronously, so
				// later launches take the error-message branch in connectToServer until it is
				// enabled again.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp(activity));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("pref_enable_ez_connect_key", false);
				editor.commit();
				
				activity.errorMessage = message;
				activity.showDialog(DIALOG_CONNECT_ERROR);
			}
		}

		private ConnectResult loadResult() {
			Object lock = new Object();
			int[] result = { 0 };
			String message[] = { null };
			
			// The listener is registered before the current state is read, so a final state
			// reached between the two steps is still reported through the lock.
			P2pProvider p2pProvider = app.getP2pProvider(true);
			McsResultListener listener = new McsResultListener(this, lock, result, message);
			synchronized (p2pProvider.listeners) {
				p2pProvider.listeners.add(listener);
			}

			// States 2 and 3 are final; 3 means the connection failed.
			P2pProvider.ConnectionState p2pState = app.getP2pListener();
			if(p2pState != null && (p2pState.code == 2 || p2pState.code == 3)) {
				synchronized (p2pProvider.listeners) {
					p2pProvider.listeners.remove(listener);
				}
				// The state is already final, so it is copied and no wait happens.
				result[0] = p2pState.code;
				message[0] = p2pState.message;
			} else {
				synchronized (lock) {
					// The loop repeats on spurious wakeups. Code 2 or 3 ends the wait, and so does
					// an interrupt.
					while(result[0] != 2 && result[0] != 3) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt, such as the one from cancel(true), leaves the loop
							// without a final code.
							break;
						}
					}
				}
				
				synchronized (p2pProvider.listeners) {
					p2pProvider.listeners.remove(listener);
				}
			}
			
			// A cancelled task returns null; onCancelled receives it and onPostExecute never runs,
			// so apply is not called on null.
			if(isCancelled()) {
				return null;
			}
			
			// Only code 3 is treated as failure; code 2 leads to SuccessResult.
			if(result[0] == 3) {
				return new ErrorResult(message[0]);
			} else {
				return new SuccessResult();
			}
		}
		
		private final App app;
		
		P2pConnectTask(MainActivity activity) {
			this.activity = activity;
			
			app = App.getApp(activity);
		}
		
		public static final class SuccessResult implements ConnectResult {
			@Override
			public final void apply(MainActivity activity) {
				// state.server was set in connectToServer before this task was created; launch
				// gets no database here.
				activity.state.server.launch(activity, null);
				activity.finish();
			}
		}
		
		/**
		 * Null between the old activity's onDestroy and the new one's onResume.
		 */
		public MainActivity activity;
		
		@Override
		protected final ConnectResult doInBackground(Object... unnamed) {
			return loadResult();
		}
		
		@Override
		protected final void onCancelled(ConnectResult result) {
			// Set even when no activity is attached, so onResume drops the task instead of waiting
			// on it.
			cancelled = true;
			if(activity != null) {
				activity.state.connectTask = null;
				
				if(activity.connectingDialog.isShowing()) {
					activity.connectingDialog.dismiss();
				}
				
				activity.finish();
			}
		}
		
		public boolean cancelled = false;
		
		@Override
		protected final void onPostExecute(ConnectResult result) {
			// With no activity, the result is parked in result and applied by the next onResume.
			finished = true;
			if(activity != null) {
				activity.state.connectTask = null;
				activity.connectingDialog.dismiss();
				result.apply(activity);
			} else {
				this.result = result;
			}
		}
		
		public boolean finished = false;
		
		ConnectResult result;		
		
		@Override
		protected final void onPreExecute() {
			// Runs on the UI thread inside execute; activity is non-null here because the
			// constructor sets it.
			activity.showConnectingDialog();
		}
	
		public static interface ConnectResult {
			public void apply(MainActivity activity);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DIALOG_ENTER_MASTER_PASSWORD:
			// OK hands the typed password to PasswordEntryClickListener; cancel and back go to the
			// exit and finish listeners.
			View passwordEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_master_password_entry, null);
		    EditText passwordEditText = (EditText) passwordEntryView.findViewById(R.id.password_edit);
		    AlertDialog dialog = new AlertDialog.Builder(this)
		    	.setTitle(R.string.dialog_on_startup_master_password_entry_title)
		    	.setView(passwordEntryView)
		    	.setPositiveButton(android.R.string.ok, new PasswordEntryClickListener(this, passwordEditText))
		    	.setNegativeButton(android.R.string.cancel, new ExitOnClickListener(this))
		    	.setOnCancelListener(new FinishOnCancelListener(this)).create();
			return dialog;
		case DIALOG_INCORRECT_MASTER_PASSWORD:
			return new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.alert_incorrect_master_password)
				.setPositiveButton(android.R.string.ok, new ShowDialogClickListener(this))
				.setOnCancelListener(new ActivityFinishOnCancelListener(this)).create();
		case DIALOG_INVALID_SHORTCUT_MESSAGE:
			return new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.alert_invalid_shortcut)
				.setPositiveButton(android.R.string.ok, new MainFinishClickListener(this))
				.setOnCancelListener(new MainCancelListener(this)).create();
		case DIALOG_CONNECT_ERROR:
			// The empty message at creation gives the dialog a message area that onPrepareDialog
			// fills with errorMessage.
			return new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.simple_connect_error_dilaog_title).setMessage("")
				.setPositiveButton(android.R.string.ok, new EzConnectDialogListener(this))
				.setOnCancelListener(new ActivityCancelListener(this)).create();
		}
		
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		// Managed dialogs are reused, so the current errorMessage has to be copied in every time
		// the dialog is shown.
		case DIALOG_CONNECT_ERROR:
			((AlertDialog) dialog).setMessage(errorMessage);
			
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// RESULT_OK launches the stored server; in every case the activity then finishes.
		case 1:
			if(resultCode == Activity.RESULT_OK) {
				state.server.launch(this, null);
			}
			finish();
			break;
		}
	}
}
