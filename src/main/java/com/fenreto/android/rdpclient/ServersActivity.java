/*
 * Shows the saved remote-desktop servers as a sorted list and starts connections, edits, clones,
 * deletions and launcher shortcuts for them. Servers announced by the EzConnect peer-to-peer
 * provider are merged in as groups and folders. Actions go through the inherited pendingAction and
 * dialog 1 whenever a master password is set but not yet entered. Backup, restore and the two
 * import flows run as tasks held in ActivityState, which survives configuration changes. onResume
 * reattaches those tasks to this activity and onDestroy detaches them. Package-level helper
 * classes reach the private members through the static accessors at the end.
 */
package com.fenreto.android.rdpclient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.AboutDialog;
import unnamed.ActivityState;
import unnamed.BackupCancelListener;
import unnamed.BackupFileExistsListener;
import unnamed.BackupOverwriteListener;
import unnamed.BackupTask;
import unnamed.ConnectServerAction;
import unnamed.DatabaseConnection;
import unnamed.DatabaseHelper;
import unnamed.DbOpenCallback;
import unnamed.DeleteServerListener;
import unnamed.EditServerAction;
import unnamed.FolderEntry;
import unnamed.ImportRdpCancelListener;
import unnamed.ImportRdpTask;
import unnamed.ImportXmlCancelListener;
import unnamed.ImportXmlTask;
import unnamed.NewServerAction;
import unnamed.P2pEventHandler;
import unnamed.P2pListener;
import unnamed.P2pServerInfo;
import unnamed.P2pStatus;
import unnamed.RestoreCancelListener;
import unnamed.ServerGroup;
import unnamed.ServerItem;
import unnamed.ServerListAdapter;
import unnamed.ServerNameComparator;
import unnamed.ServerTypeChoiceListener;
import unnamed.SimpleConnectDialogListener;

public class ServersActivity extends MasterPasswordListActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Opened once per use and closed again by each caller, in launchSession, populateList and the
	 * shortcut code.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Retained across configuration changes through onRetainNonConfigurationInstance, so running
	 * tasks and the server chosen for deletion outlive a rotation.
	 */
	public ActivityState state;
	private ServerListAdapter adapter;

	private static final String LAUNCHER_ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public ProgressDialog backupProgressDialog;
	public ProgressDialog restoreProgressDialog;
	public ProgressDialog importRdpProgressDialog;
	public ProgressDialog importXmlProgressDialog;
	/**
	 * Text shown by dialog 101; onPrepareDialog copies it in each time the dialog appears.
	 */
	private String errorMessage;
	/**
	 * Status message from the provider, shown by dialog 104.
	 */
	private String simpleConnectServer;
	private Handler handler;
	private P2pListener p2pListener;
	/**
	 * True once a failed status has been reported in onResume; reset to false at each resume
	 * before the check.
	 */
	private boolean p2pPending;
	/**
	 * Labels for the server-type chooser in dialog 105, filled in onCreate because string
	 * resources need a context.
	 */
	private final String[] serverTypeNames = new String[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serverTypeNames[0] = getString(R.string.rdp_server_type_name);
		serverTypeNames[1] = getString(R.string.vnc_server_type_name);
		App app = App.getInstance(this);
		// With EzConnect enabled but no account stored, the feature is switched off and its
		// settings screen opened instead of starting it.
		if (App.isEzConnectSupported() && app.isEzConnectEnabled()) {
			if(app.getEzConnectAccount().length() == 0) {
				App.getInstance(this).setEzConnectEnabled(false);
				startActivity(new Intent(this, EzConnectSettingsActivity.class));
			}
			else {
				app.startEzConnect();
			}
		}
		// Volume keys control the media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// A non-null value here is the state returned before a configuration change, still holding
		// any running tasks.
		state = (ActivityState) getLastNonConfigurationInstance();
		if (state == null) {
			state = new ActivityState();
		}

		setContentView(R.layout.servers);

		handler = new Handler();
		ListView listView = getListView();
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(false);
		listView.setEmptyView(findViewById(R.id.empty));
		findViewById(R.id.add_new_server).setOnClickListener(this);

		// Long-press on a row opens the context menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);
		dbHelper = new DatabaseHelper(this, "main", new DbOpenCallback(this));
		p2pListener = new P2pEventHandler(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return state;
	}

	@Override
	protected void onResume() {
		super.onResume();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		if (App.isEzConnectSupported()) {
			if (App.getInstance(this).isEzConnectEnabled()) {
				P2pProvider p2p = App.getInstance(this).getP2pProvider(false);
				p2pPending = false;
				// Registered on each resume and removed in onPause, so events arrive only while
				// the activity is visible.
				p2p.addListener(p2pListener);
				P2pStatus status = App.getInstance(this).getP2pStatus();
				// A status with state 3 is shown through dialog 104, and p2pPending records that
				// it was shown.
				if(status != null && status.state == 3) {
					showSimpleConnectFailed(status);
					p2pPending = true;
				}
			}
		}
		// Rebuilt on every resume, so edits made in other activities and the latest provider
		// servers show up.
		populateList();

		// A null activity means the task was detached in onDestroy; reattach it, then report a
		// finished task's exception or show its progress again. The same pattern repeats for the
		// other three tasks.
		if (state.backupTask != null && state.backupTask.activity == null) {
			state.backupTask.activity = this;
			if (state.backupTask.done) {
				Exception exception = state.backupTask.exception;
				// The finished task is dropped here so its result is reported only once.
				state.backupTask = null;
				if (exception != null) {
					showError(exception);
				}
			} else {
				showBackupProgress();
			}
		}
		if (state.restoreTask != null && state.restoreTask.activity == null) {
			state.restoreTask.activity = this;
			if (state.restoreTask.done) {
				Exception exception = state.restoreTask.exception;
				state.restoreTask = null;
				if (exception != null) {
					showError(exception);
				}
			} else {
				showRestoreProgress();
			}
		}
		if (state.importRdpTask != null && state.importRdpTask.activity == null) {
			state.importRdpTask.activity = this;
			if (state.importRdpTask.done) {
				Exception exception = state.importRdpTask.exception;
				state.importRdpTask = null;
				if (exception != null) {
					showError(exception);
				}
			} else {
				showImportRdpProgress();
			}
		}
		if (state.importXmlTask != null && state.importXmlTask.activity == null) {
			state.importXmlTask.activity = this;
			if (state.importXmlTask.done) {
				Exception exception = state.importXmlTask.exception;
				state.importXmlTask = null;
				if (exception != null) {
					showError(exception);
				}
			} else {
				showImportXmlProgress();
			}
		}
		App.getInstance(this).onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		P2pProvider p2p = App.getInstance(this).getP2pProvider(false);
		if (p2p != null) {
			p2p.removeListener(p2pListener);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Detaching the tasks lets them finish without touching a destroyed activity; the next
		// onResume picks them up through state.
		super.onDestroy();
		if (state.backupTask != null) {
			state.backupTask.activity = null;
		}
		// Dismissed here so the dialog is not leaked with the old window; onResume creates a fresh
		// one if the task is still running.
		if (backupProgressDialog != null && backupProgressDialog.isShowing()) {
			backupProgressDialog.dismiss();
			backupProgressDialog = null;
		}

		if (state.restoreTask != null) {
			state.restoreTask.activity = null;
		}

		if (restoreProgressDialog != null && restoreProgressDialog.isShowing()) {
			restoreProgressDialog.dismiss();
			restoreProgressDialog = null;
		}

		if (state.importRdpTask != null) {
			state.importRdpTask.activity = null;
		}

		if (importRdpProgressDialog != null && importRdpProgressDialog.isShowing()) {
			importRdpProgressDialog.dismiss();
			importRdpProgressDialog = null;
		}

		if (state.importXmlTask != null) {
			state.importXmlTask.activity = null;
		}

		if (importXmlProgressDialog != null && importXmlProgressDialog.isShowing()) {
			importXmlProgressDialog.dismiss();
			importXmlProgressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back still reaches super after App.onExit, so the default back behaviour goes ahead.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			App.getInstance(this).onExit();
		}
		return super.onKeyDown(keyCode, msg);
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ServerItem server = (ServerItem) parent.getItemAtPosition(position);
		connect(server);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_new_server) {
			addServer();
		}
	}

	/**
	 * Item ids 1 to 5 and 8 to 11 are matched by the switch in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_server_action).setIcon(
			android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.settings_action).setIcon(
			android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.help_action).setIcon(
			android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.about_action).setIcon(
			android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, 5, Menu.NONE, R.string.manage_gateways_menu_item);

		menu.add(Menu.NONE, 8, Menu.NONE, R.string.backup_app_data_menu_option);
		menu.add(Menu.NONE, 9, Menu.NONE,
			R.string.restore_app_data_menu_option);
		menu.add(Menu.NONE, 10, Menu.NONE,
			R.string.import_dot_rdp_menu_option);
		menu.add(Menu.NONE, 11, Menu.NONE,
			R.string.import_xml_menu_option);
		return true;
	}

	/**
	 * Builds the row menu from the menu resource, hiding connect for an EzConnect server that is
	 * unavailable and remove for one that is not saved.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getMenuInflater().inflate(R.menu.servers_context_menu, menu);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		ServerItem server = (ServerItem) getListView()
			.getItemAtPosition(info.position);
		menu.setHeaderTitle(server.getName());
		if(server instanceof EzConnectServer) {
			EzConnectServer ecServer = (EzConnectServer)server;
			if(!ecServer.isAvailable()) {
				menu.findItem(R.id.connect).setVisible(false);
			}
			if(!ecServer.isSaved()) {
				menu.findItem(R.id.remove).setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rval = true;
		Intent intent;
		switch (item.getItemId()) {
			case 1:
				// Add Server
				addServer();
				break;

			case 2:
				// Settings
				if (App.getInstance(this).isMasterPasswordSet()
					&& !App.getInstance(this).isMasterPasswordEntered()) {
					// Records the action in the inherited pendingAction; dialog 1 is not handled
					// here, so onCreateDialog passes it to the superclass.
					pendingAction = new NewServerAction();
					showDialog(1);
				} else {
					openSettings();
				}
				break;

			case 3:
				// Help
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(this, HelpActivity.class.getName());
				startActivity(intent);
				break;

			case 4:
				// About
				AboutDialog.show(this);
				break;

			case 5:
				// Manage Gateways
				startActivity(new Intent(this, GatewaysActivity.class));
				break;

			case 8:
				// back up app data
				if (App.getInstance(this).backupStore.exists()) {
					showDialog(103);
				} else {
					startBackup();
				}
				break;

			case 9:
				// restore app data
				showDialog(100);
				break;

			case 10:
				// import a .rdp file
				intent = new Intent(this, FileExplorerActivity.class);
				// The pattern accepts names with at least one character before a .rdp extension in
				// any letter case; request code 1 is matched in onActivityResult.
				intent.putExtra("com.fenreto.android.rdpclient.file_filter",
					"^.+\\.[Rr][Dd][Pp]$");
				startActivityForResult(intent, 1);
				break;

			case 11:
				// import an .xml file
				intent = new Intent(this, FileExplorerActivity.class);
				intent.putExtra("com.fenreto.android.rdpclient.file_filter",
					"^.+\\.[Xx][Mm][Ll]$");
				// Request code 2 sends the chosen XML file to ImportXmlTask in onActivityResult.
				startActivityForResult(intent, 2);
				break;

			default:
				rval = super.onOptionsItemSelected(item);
				break;
		}
		return rval;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row is looked up again from the menu info position, since the menu item carries no
		// server reference.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
			.getMenuInfo();
		ServerItem server = (ServerItem) getListView().getItemAtPosition(
			menuInfo.position);
		switch (item.getItemId()) {
			case R.id.connect:
				connect(server);
				break;

			case R.id.edit:
				if (App.getInstance(this).isMasterPasswordSet()
					&& !App.getInstance(this).isMasterPasswordEntered()) {
					pendingAction = new EditServerAction(server, false);
					showDialog(1);
				} else {
					server.edit(this, false);
				}
				break;

			case R.id.clone:
				if (App.getInstance(this)
					.isMasterPasswordSet()
					&& !App.getInstance(this).isMasterPasswordEntered()) {
					pendingAction = new EditServerAction(server, true);
					showDialog(1);
				} else {
					server.edit(this, true);
				}
				break;

			case R.id.remove:
				// Kept in state so the confirmation in dialog 102 knows which server to delete,
				// even across a rotation.
				state.selectedServer = server;
				showDialog(102);
				break;

			case R.id.create_shortcut:
				// The server has to be stored before a shortcut can refer to it
				if (!server.isSaved()) {
					synchronized (DatabaseHelper.mutex) {
						DatabaseConnection dc = dbHelper.openConnection();
						try {
							server.save(dc);
						} finally {
							// Closed in finally so the connection is released even when save
							// throws.
							dc.db.close();
						}
					}
				}
				Intent intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
				intent.putExtra("android.intent.extra.shortcut.NAME",
					server.getName());
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					createLaunchIntent(server));
				ShortcutIconResource icon = Intent.ShortcutIconResource
					.fromContext(this,
						com.fenreto.android.rdpclient.R.drawable.launcher_icon);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				sendBroadcast(intent);
				break;
		}
		return true;
	}

	/**
	 * With the password pending the edit action gets a null server and false; otherwise the user
	 * first picks RDP or VNC in dialog 105.
	 */
	private void addServer() {
		if (App.getInstance(this)
			.isMasterPasswordSet()
			&& !App.getInstance(this).isMasterPasswordEntered()) {
			pendingAction = new EditServerAction(null, false);
			showDialog(1);
		} else {
			showDialog(105);
		}
	}

	/**
	 * Hands a readable database to the server's own connect logic and closes it afterwards, even
	 * if connect throws.
	 */
	public final void launchSession(ServerItem server) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			server.connect(this, db);
		} finally {
			db.close();
		}
	}

	/**
	 * Unavailable EzConnect servers are rejected before the password check, so no pending action
	 * is queued for them.
	 */
	private void connect(ServerItem server) {
		if (server instanceof EzConnectServer) {
			EzConnectServer ecServer = (EzConnectServer)server;
			if(!ecServer.isAvailable()) {
				errorMessage = "The remote computer is not avaialble on Simple Connect. Make sure Simple Connect is enabled and the remote computer is running Examplesoft Desktop Helper, configured with the same Google account.";
				showDialog(101);
				return;
			}
		}
		if (App.getInstance(this).isMasterPasswordSet()
			&& !App.getInstance(this).isMasterPasswordEntered()) {
			pendingAction = new ConnectServerAction(server);
			showDialog(1);
		} else {
			launchSession(server);
		}
	}

	public final void openSettings() {
		Intent intent = new Intent();
		intent.setClass(this, ApplicationSettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Intent that a launcher shortcut fires: MainActivity with the server id as an extra; NEW_TASK
	 * with MULTIPLE_TASK lets each launch start its own task.
	 */
	private Intent createLaunchIntent(ServerItem server) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id",
			server.getId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return intent;
	}

	/**
	 * Builds the list from the database plus the provider's servers. When EzConnect is supported
	 * but disabled, the provider map stays empty and only stored entries appear.
	 */
	private void populateList() {
		Map<String, P2pServerInfo> p2pServers = null;
		if (App.isEzConnectSupported()) {
			p2pServers = new HashMap<String, P2pServerInfo>();
			if (App.getInstance(this).isEzConnectEnabled()) {
				P2pProvider p2p = App.getInstance(this).getP2pProvider(true);
				Collection<P2pServerInfo> v = p2p.getServers();
				for (P2pServerInfo info : v) {
					// Keyed by provider id so the group and folder maps from loadAll can be
					// matched to them below.
					p2pServers.put(info.id, info);
				}
			}
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<ServerItem> data;
		Map<String, ArrayList<ServerGroup>> p2pGroups = null;
		Map<String, ArrayList<FolderEntry>> p2pFolders = null;
		try {
			if (!App.isEzConnectSupported()) {
				data = ServerItem.loadAll(db, null, null);
			} else {
				p2pGroups = new HashMap<String, ArrayList<ServerGroup>>();
				p2pFolders = new HashMap<String, ArrayList<FolderEntry>>();
				// loadAll also fills these maps, keyed by provider id, with stored groups and
				// folders so they can be marked available below.
				data = ServerItem.loadAll(db, p2pGroups, p2pFolders);
			}
		} finally {
			db.close();
		}
		if (App.isEzConnectSupported()) {
			for (String p2pUid : p2pServers.keySet()) {
				P2pServerInfo info = p2pServers.get(p2pUid);
				// With flag bit 0x10 set, stored groups for this id are marked available, or a new
				// group named after the provider entry is added. For example an id with flags 0x30
				// and nothing stored adds one group and one folder.
				if ((info.flags & 0x10) != 0) {
					ArrayList<ServerGroup> arr = p2pGroups.get(p2pUid);

					if (arr != null) {
						for (ServerGroup group : arr) {
							group.setAvailable(true);
						}
					} else {
						String name = p2pServers.get(p2pUid).name;
						ServerGroup group = new ServerGroup(p2pUid, name);
						group.setAvailable(true);
						data.add(group);
					}
				}
				// Bit 0x20 does the same for folder entries, independently of bit 0x10.
				if ((info.flags & 0x20) != 0) {
					ArrayList<FolderEntry> arr = p2pFolders.get(p2pUid);

					if (arr != null) {
						for (FolderEntry folder : arr) {
							folder.setAvailable(true);
						}
					} else {
						String name = p2pServers.get(p2pUid).name;
						FolderEntry folder = new FolderEntry(p2pUid, name);
						folder.setAvailable(true);
						data.add(folder);
					}
				}
			}
		}
		// Sorted after merging so provider-only entries fall into name order with the stored ones;
		// a new adapter replaces the old one.
		Collections.sort(data, new ServerNameComparator());
		adapter = new ServerListAdapter(this, data);
		getListView().setAdapter(adapter);
	}

	/**
	 * Only the exception message is kept; dialog 101 shows it through onPrepareDialog.
	 */
	private void showError(Exception e) {
		errorMessage = e.getMessage();
		showDialog(101);
	}

	/**
	 * The progress dialog is shown before execute so it is already up when the task runs.
	 */
	private void startBackup() {
		state.backupTask = new BackupTask(this);
		showBackupProgress();
		state.backupTask.execute();
	}

	private void showBackupProgress() {
		backupProgressDialog = new ProgressDialog(this);
		backupProgressDialog
			.setMessage(getString(R.string.back_up_progress_dialog_message));
		// Cancelling the dialog goes through BackupCancelListener; each of the other progress
		// dialogs has its own listener in the same way.
		backupProgressDialog.setOnCancelListener(new BackupCancelListener(
			this));
		backupProgressDialog.show();
	}

	public final void showRestoreProgress() {
		restoreProgressDialog = new ProgressDialog(this);
		restoreProgressDialog
			.setMessage(getString(R.string.restore_progress_dialog_message));
		restoreProgressDialog.setOnCancelListener(new RestoreCancelListener(
			this));
		restoreProgressDialog.show();
	}

	private void showImportRdpProgress() {
		importRdpProgressDialog = new ProgressDialog(this);
		importRdpProgressDialog
			.setMessage(getString(R.string.import_dot_rdp_progress_dialog_message));
		importRdpProgressDialog
			.setOnCancelListener(new ImportRdpCancelListener(this));
		importRdpProgressDialog.show();
	}

	private void showImportXmlProgress() {
		importXmlProgressDialog = new ProgressDialog(this);
		importXmlProgressDialog
			.setMessage(getString(R.string.import_xml_progress_dialog_message));
		importXmlProgressDialog
			.setOnCancelListener(new ImportXmlCancelListener(this));
		importXmlProgressDialog.show();
	}

	/**
	 * Called once per id by showDialog, which then reuses the dialog; anything that changes per
	 * showing is set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 100:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
						R.string.backup_overwrite_warning_dialog_title)
					.setMessage(
						R.string.backup_overwrite_warning_dialog_message)
					.setPositiveButton(android.R.string.ok,
						new BackupOverwriteListener(this))
					.setNegativeButton(android.R.string.cancel,
						null).create();
				break;

			case 101:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
						R.string.servers_sctivity_error_message_dialog_title)
					.setPositiveButton(android.R.string.ok, null)
					.setMessage("").create();
				break;

			case 102:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.delete_server_dialog_title)
					.setMessage(R.string.delete_server_dialog_message)
					.setPositiveButton(android.R.string.ok,
						new DeleteServerListener(this))
					.setNegativeButton(android.R.string.cancel,
						null).create();
				break;

			case 103:
				dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
						R.string.backup_file_exists_warning_dialog_title)
					.setMessage(
						R.string.backup_file_exists_warning_dialog_message)
					.setPositiveButton(android.R.string.ok,
						new BackupFileExistsListener(this))
					.setNegativeButton(android.R.string.cancel,
						null).create();
				break;

			case 104:
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Simple Connect connection failed")
						.setMessage("")
						.setPositiveButton(android.R.string.ok,
								new SimpleConnectDialogListener(this)).create();
				break;

			case 105:
				// Index 0, the RDP label, starts out checked; ServerTypeChoiceListener receives
				// the choice.
				dialog = new AlertDialog.Builder(this).setSingleChoiceItems(
						serverTypeNames, 0, new ServerTypeChoiceListener(this)).create();
				break;
			default:
				// Ids this class does not build, such as the password dialog 1, go to the
				// superclass.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 101:
				((AlertDialog) dialog).setMessage(errorMessage);
				break;

			case 104:
				((AlertDialog) dialog).setMessage(simpleConnectServer +
						"\n\n Change Simple Connect settings?");
				break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// The file comes back as a Serializable File in the result intent; the task is
					// stored in state before execute so a rotation can reattach it.
					showImportRdpProgress();
					File file = (File) intent
						.getSerializableExtra("com.fenreto.android.rdpclient.file");
					state.importRdpTask = new ImportRdpTask(this);
					state.importRdpTask.execute(file);
				}
				break;

			case 2:
				if (resultCode == RESULT_OK) {
					showImportXmlProgress();
					File file = (File) intent
						.getSerializableExtra("com.fenreto.android.rdpclient.file");
					state.importXmlTask = new ImportXmlTask(this);
					state.importXmlTask.execute(file);
				}
				break;
		}
	}

	/**
	 * Static accessors from here on let helper classes such as the listeners and tasks reach this
	 * activity's private members.
	 */
	public static void refreshList(ServersActivity activity) {
		activity.populateList();
	}

	public static void removeShortcut(ServersActivity activity, ServerItem server) {
		// The extras match those of create_shortcut, since the launch intent is built by the same
		// method.
		Intent uninstallIntent = new Intent(LAUNCHER_ACTION_UNINSTALL_SHORTCUT);
		uninstallIntent.putExtra("android.intent.extra.shortcut.NAME",
			server.getName());
		uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
			activity.createLaunchIntent(server));
		activity.sendBroadcast(uninstallIntent);
	}

	public static void reportError(ServersActivity activity, Exception e) {
		activity.showError(e);
	}

	public static Handler getHandler(ServersActivity activity) {
		return activity.handler;
	}

	public static boolean isP2pPending(ServersActivity activity) {
		return activity.p2pPending;
	}

	public static void cancelBackupTask(ServersActivity activity) {
		// Only a running task is cancelled; cancel(false) does not interrupt its thread, and
		// clearing the reference stops onResume from reporting it.
		if (activity.state.backupTask != null && activity.state.backupTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.state.backupTask.cancel(false);
			activity.state.backupTask = null;
		}
	}

	public static void cancelRestoreTask(ServersActivity activity) {
		if (activity.state.restoreTask != null && activity.state.restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.state.restoreTask.cancel(false);
			activity.state.restoreTask = null;
		}
	}

	public static void cancelImportRdpTask(ServersActivity activity) {
		if (activity.state.importRdpTask != null && activity.state.importRdpTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.state.importRdpTask.cancel(false);
			activity.state.importRdpTask = null;
		}
	}

	public static void cancelImportXmlTask(ServersActivity activity) {
		if (activity.state.importXmlTask != null && activity.state.importXmlTask.getStatus() == AsyncTask.Status.RUNNING) {
			activity.state.importXmlTask.cancel(false);
			activity.state.importXmlTask = null;
		}
	}

	public static void triggerBackup(ServersActivity activity) {
		activity.startBackup();
	}

	/**
	 * Switches EzConnect off before dialog 104 is shown, so a repeated resume does not report the
	 * same failure while the feature stays disabled.
	 */
	public final void showSimpleConnectFailed(P2pStatus status) {
		App.getInstance(this).setEzConnectEnabled(false);
		simpleConnectServer = status.message;
		showDialog(104);
	}

	public static DatabaseHelper getDbHelper(ServersActivity activity) {
		return activity.dbHelper;
	}
}
