/*
 * Shows the stored remote desktop servers in a list and handles the actions around them: adding,
 * deleting, creating launcher shortcuts, backing up and restoring app data, and importing .rdp and
 * XML files. refreshServerList reads the servers from the database and, on phones, merges hosts
 * found by ez connect peer discovery. It then sorts them and refills the list that ServerHolder
 * renders. Long work runs in four AsyncTasks, each started from a menu choice, a confirmation
 * dialog or a file picker result. Each task reports back in onPostExecute or, when the fragment is
 * paused, through its finished and error fields, which onResume reads. The database writes in this
 * class's own code are done while holding the DatabaseHelper.EMPTY_ARRAY lock.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import android.widget.Toast;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.FileExplorerActivity;
import com.fenreto.android.rdpclient.ImportAgent;
import com.fenreto.android.rdpclient.MainActivity;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.RdpSimpleConnectServer;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.VncSimpleConnectServer;
import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.crypto.SecretKey;

import junit.framework.Assert;

import org.w3c.dom.Element;

/**
 * Acts as the listener for the message, delete and password dialogs. setRetainInstance in onCreate
 * keeps this object, and with it the task and selection fields, alive while the activity is
 * recreated.
 */
public class ServerListFragment extends ListFragment implements MessageDialogFragment.ResultListener, DeleteServerDialog.DeleteListener, PasswordEntryDialogFragment.PasswordResultCallback {
	

	/**
	 * Servers picked in the contextual multi-selection. They must be set before the delete dialog
	 * confirms, since getServerId and onConfirmDelete read this array without a null check.
	 */
	Server[] selectedServers;
	/**
	 * Opened and closed for each operation rather than held open.
	 */
	DatabaseHelper serverDatabase;

	/**
	 * The progress dialogs belong to the current activity, so onPause dismisses them and onResume
	 * builds new ones for tasks that are still running.
	 */
	ProgressDialog backupProgressDialog;
	ProgressDialog restoreProgressDialog;
	ProgressDialog rdpProgressDialog;
	ProgressDialog xmlProgressDialog;

	/**
	 * A non-null task field means the job is either running or finished while the fragment was
	 * paused; onResume reads the task's finished flag to tell which.
	 */
	BackupTask backupTask; 
	RestoreTask restoreTask; 
	ImportRdpTask rdpImportTask; 
	ImportXmlTask xmlImportTask; 

	/**
	 * Wraps the servers list below by reference, so refreshServerList must change that list in
	 * place.
	 */
	ServerHolder serverAdapter;

	/**
	 * Reset in onResume and set to true once an ez connect failure has been reported during that
	 * resume.
	 */
	boolean ezConnectPrompted;


	/**
	 * Registered in the P2P provider's listener list only between onResume and onPause.
	 */
	private P2pStateHandler p2pListener;

	private ArrayList<Server> servers = new ArrayList<Server>();

	// cancels the XML import if it is still running
	static void cancelXmlImport(ServerListFragment fragment) {
		// cancel(false) does not interrupt doInBackground, but AsyncTask then skips onPostExecute;
		// clearing the field stops onResume from reopening the progress dialog.
		if (fragment.xmlImportTask != null && fragment.xmlImportTask.getStatus() == AsyncTask.Status.RUNNING) {
			fragment.xmlImportTask.cancel(false);
			fragment.xmlImportTask = null;
		}
	}

	/**
	 * Uses the exception message as the dialog text, for example the RdplibException text about a
	 * bad .rdp header.
	 */
	static void showErrorDialog(ServerListFragment fragment, Exception e) {
		MessageDialogFragment2.show(fragment.getFragmentManager(), fragment.getString(R.string.error_message_dialog_title), e.getMessage());
	}

	static void createShortcuts(ServerListFragment fragment, Server[] servers) {
		for (Server server : servers) {
			// a server that is not stored yet is saved first, so that the shortcut can refer to its row id
			if (server.mRowId == -1L) {
				// Takes the same lock as the delete and import writes in this class, so the save
				// does not overlap them.
				synchronized (DatabaseHelper.EMPTY_ARRAY) {
					DatabaseHelper.DatabaseWrapper wrapper = fragment.serverDatabase.openDatabase();
					try {
						server.save(wrapper);
					} finally {
						wrapper.database.close();
					}
				}
			}
			// The shortcut is named by the display address and opens MainActivity with the row id;
			// onConfirmDelete later removes it using the same name and intent.
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, server.getDisplayAddress());
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, fragment.createServerIntent(server));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(fragment.getActivity(), R.drawable.launcher_icon));
			fragment.getActivity().sendBroadcast(intent);
		}
		// One toast covers the whole batch and is shown after every broadcast has been sent.
		Toast.makeText(fragment.getActivity(), R.string.servers_activity_shorcut_created_feedback, Toast.LENGTH_SHORT).show();
	}

	// cancels the backup if it is still running
	static void cancelBackup(ServerListFragment fragment) {
		if (fragment.backupTask != null && fragment.backupTask.getStatus() == AsyncTask.Status.RUNNING) {
			fragment.backupTask.cancel(false);
			fragment.backupTask = null;
		}
	}

	// cancels the restore if it is still running
	static void cancelRestore(ServerListFragment fragment) {
		if (fragment.restoreTask != null && fragment.restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			fragment.restoreTask.cancel(false);
			fragment.restoreTask = null;
		}
	}

	// cancels the .rdp import if it is still running
	static void cancelRdpImport(ServerListFragment fragment) {
		if (fragment.rdpImportTask != null && fragment.rdpImportTask.getStatus() == AsyncTask.Status.RUNNING) {
			fragment.rdpImportTask.cancel(false);
			fragment.rdpImportTask = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps running tasks and their results across configuration
		// changes; the tasks are inner classes and report to this same object.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		serverDatabase = new DatabaseHelper(getActivity(), "main", new ActivityStateSaver(getActivity()));

		// The adapter wraps the servers field itself, and the list stays empty until
		// refreshServerList runs in onResume.
		serverAdapter = new ServerHolder(servers);
		App app = App.getApp(getActivity());


		if (App.isPhoneDevice()) {
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(app);
			if (prefs.getBoolean("pref_enable_ez_connect_key", false)) {
				// p2pReady is set before the thread starts, so later onCreate calls with the
				// preference on do not start a second connect thread.
				if (!app.p2pReady) {
					app.p2pReady = true;
					new XmppConnectThread(app).start();
				}
			}
		}

		Handler handler = new Handler();
		// The Handler is bound to the looper of the thread running onCreate, which is the main
		// thread.
		p2pListener = new P2pStateHandler(this, handler);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return inflater.inflate(R.layout.servers, container, false); 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = getListView();
		listView.setOnItemClickListener(new ServerItemClickListener(this));
		listView.setItemsCanFocus(false);
		// Multiple modal choice lets a long press start the contextual action mode run by
		// ServerContextualCallback, while a plain tap goes to ServerItemClickListener.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new ServerContextualCallback(this, listView));
		this.setListAdapter(serverAdapter);
	}
	
	/**
	 * Turns the ez connect preference off, so onCreate, onResume and refreshServerList stop using
	 * the P2P provider, and then shows the state's message. commit writes the preference
	 * synchronously before the dialog appears.
	 */
	protected final void onEzConnectKey(P2pProvider.ConnectionState state)
	{			
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(App.getApp(ServerListFragment.this.getActivity()));
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_enable_ez_connect_key", false);
			editor.commit();
		}

		ErrorDialogFragment.showError(getFragmentManager(), state.message);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// getP2pProvider(false) may return null, and then there is nothing to unregister. The
		// listener list is locked because it is a field of the provider.
		P2pProvider prov =  App.getApp(getActivity()).getP2pProvider(false);
		if (null != prov) {
			synchronized (prov.listeners) {
				prov.listeners.remove(p2pListener);
			}
		}
			
			
		// Only a dialog that is still showing is dismissed and dropped; onResume creates a
		// replacement if its task is still running.
		if (backupProgressDialog != null)
		{
			if (backupProgressDialog.isShowing()) {
				backupProgressDialog.dismiss();
				backupProgressDialog = null;
			}
		}

		if (restoreProgressDialog != null)
		{
			if (restoreProgressDialog.isShowing()) {
				restoreProgressDialog.dismiss();
				restoreProgressDialog = null;
			}
		}

		if (rdpProgressDialog != null)
		{
			if (rdpProgressDialog.isShowing()) {
				rdpProgressDialog.dismiss();
				rdpProgressDialog = null;
			}
		}

		if (xmlProgressDialog != null)
		{
			if (xmlProgressDialog.isShowing()) {
				xmlProgressDialog.dismiss();
				xmlProgressDialog = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		NotificationManager notificationManager = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears all of this app's notifications whenever the server list comes to the front.
		notificationManager.cancelAll();			
		
		if (App.isPhoneDevice())
		{
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(App.getApp(getActivity()));
			if (prefs.getBoolean("pref_enable_ez_connect_key", false))
			{
				P2pProvider prov = App.getApp(getActivity()).getP2pProvider(false);
				// The listener is added only while the ez connect preference is on. A failure
				// state that is already pending is reported here at once, without waiting for a
				// callback.
				ezConnectPrompted = false;
				if (null != prov) {
					synchronized (prov.listeners) {
						prov.listeners.add(p2pListener);
					}
				}
				
				P2pProvider.ConnectionState state = App.getApp(getActivity()).getP2pListener();
				// state code 3: ez connect failed, so it is turned off and the reason is shown
				if (null != state && 3 == state.code) 
				{
					onEzConnectKey(state);
					ezConnectPrompted = true;
				}
			}
		}
		
		// The list is reloaded on every resume, so servers edited in other activities show up.
		refreshServerList();

		// A task that finished while paused left its result in its fields. The result is consumed
		// here once and the field is cleared, so the error dialog appears a single time.
		if (backupTask != null) {
			if (backupTask.finished) {
				Exception errorObject = backupTask.error;
				backupTask = null;
				if (errorObject != null) {
					MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), errorObject.getMessage());
				}

			} else {
				// Still running: the old dialog was dismissed in onPause, so a new one is attached
				// to the current activity.
				showBackupProgress();

			}
		}

		if (restoreTask != null) {
			if (restoreTask.finished) {
				Exception errorObject = restoreTask.error;
				restoreTask = null;
				if (errorObject != null) {
					MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), errorObject.getMessage());
				}

			} else {
				showRestoreProgress();

			}
		}

		if (rdpImportTask != null) {
			if (rdpImportTask.finished) {
				Exception errorObject = rdpImportTask.error;
				rdpImportTask = null;
				if (errorObject != null) {
					MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), errorObject.getMessage());
				}

			} else {
				showRdpImportProgress();

			}
		}

		if (xmlImportTask != null) {
			if (xmlImportTask.finished) {
				Exception errorObject = xmlImportTask.error;
				xmlImportTask = null;
				if (errorObject != null) {
					MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), errorObject.getMessage());
				}

			} else {
				showXmlImportProgress();

			}
		}


		
		App app = App.getApp(this.getActivity());
		Activity activity = this.getActivity();
		
        SharedPreferences sp = app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE);
        // When this stored flag is set, a log report prompt is offered on older systems. On API
        // level 16 and above the flag is only cleared.
        boolean unchaughtExceptionDetected = sp.getBoolean("unchaughtExceptionDetected", false);

        if (unchaughtExceptionDetected) {
        	// The return sits at the end of the method, so on newer systems only the log prompt is
        	// skipped.
        	if(Build.VERSION.SDK_INT > 15)
        	{
        		SharedPreferences.Editor editor = app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE).edit();
        		editor.putBoolean("unchaughtExceptionDetected", false);
        		editor.commit();        		
        		return;
        	}
        	
            PackageManager packageManager = app.getPackageManager();

            Intent logReportIntent = new Intent("com.fenreto.logcollector.intent.action.SEND_LOG");

            // MATCH_DEFAULT_ONLY limits the query to activities that accept the intent as a
            // default. An empty result means no log collector can take it, so the install prompt
            // is shown instead.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(logReportIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
            	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            	dialogBuilder.setTitle(app.getString(R.string.app_name_long)).setIconAttribute(android.R.attr.alertDialogIcon)
        		.setMessage(app.getString(R.string.run_log_collector_prompt))
        		.setPositiveButton(android.R.string.ok, new LogReportClickListener(app, logReportIntent))
        		.setNegativeButton(android.R.string.cancel, new AppActionClickListener(app))
        		.setOnCancelListener(new DialogCancelListener2(app)).show();

            } else {
            	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            	dialogBuilder.setTitle(app.getString(R.string.app_name_long)).setIconAttribute(android.R.attr.alertDialogIcon)
        		.setMessage(R.string.install_log_collector_prompt)
        		.setPositiveButton(android.R.string.ok, new MarketLinkListener(app, packageManager))
        		.setNegativeButton(android.R.string.cancel, new DialogClickListener2(app)).show();
            }
        }
	}
	
	
	@Override
	public void onCreateOptionsMenu (Menu menu,  MenuInflater inflater)
	{
		inflater.inflate(R.menu.servers_activity_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu (Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		// The activate action is inflated with the menu but always hidden here.
		MenuItem btn = menu.findItem(R.id.servers_action_activate);
		btn.setVisible(false);
	}	

	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.servers_action_add_server: {
            	// When a verification phrase is stored and the session is no longer valid, the
            	// password dialog opens with request code 2, and onResult then shows the server
            	// type dialog. Without a phrase, the type dialog opens at once.
            	boolean sessionKey =  null != App.getApp(getActivity()).readVerificationPhrase();
            	if (sessionKey && !App.getApp(getActivity()).isSessionValid()) 
            	{
            		PasswordEntryDialogFragment.show(this.getFragmentManager(), this, 2);
            		// break leads to the trailing return true, so the item still counts as
            		// handled.
            		break; 
            	}
                ServerTypeDialog.showDialog(getFragmentManager());
            	return true;
            }
            case R.id.servers_action_settings: {
            	AppUtils.openApplicationSettings(getActivity());
            	return true;
            }
            case R.id.servers_action_activate:
            	getActivity();
            	break;
            
            case R.id.servers_action_backup_appdata:
            {
            	BackupManager backupManager = App.getApp(getActivity()).connectionManager;
            	
            	// An existing backup file triggers an overwrite warning with request code 6, whose
            	// confirmation reaches onWarningConfirmed; otherwise the backup starts at once.
            	File src = new File(backupManager.backupDir, "appdatabackup");
            	
            	if(src.exists())
            	{
            		MessageDialogFragment.show(getFragmentManager(), getString(R.string.backup_file_exists_warning_dialog_title), getString(R.string.backup_file_exists_warning_dialog_message), this, 6);                    	
            	} else
            	{
            		backupTask = new BackupTask();
            		showBackupProgress();            	
            		backupTask.execute();                    	
            	}
            	
            	
            	return true;
            }
            case R.id.servers_action_restore_appdata: {
            	// Restore always asks first, with request code 5, and is started from
            	// onWarningConfirmed.
            	MessageDialogFragment.show(getFragmentManager(), getString(R.string.backup_overwrite_warning_dialog_title), 
                		getString(R.string.backup_overwrite_warning_dialog_message), this, 5);                    	
                return true;
            }           
            case R.id.servers_action_import_dot_rdp: {
            	Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
            	// The picker filter is a regex matching names that end in .rdp in any letter case,
            	// for example Office.RDP. The chosen file comes back in onActivityResult with
            	// request code 1.
            	intent.putExtra("com.fenreto.android.rdpclient.file_filter", "^.+\\.[Rr][Dd][Pp]$");                
                startActivityForResult(intent, 1);
                return true;
            }
            case R.id.servers_action_import_xml: {
            	Intent intent = new Intent(getActivity(), FileExplorerActivity.class);
            	intent.putExtra("com.fenreto.android.rdpclient.file_filter", "^.+\\.[Xx][Mm][Ll]$");                
                // Request code 2 here belongs to onActivityResult and is separate from the
                // password dialog's code 2 handled in onResult.
                startActivityForResult(intent, 2);

                return true;
            }
            case R.id.servers_action_help: {
            	((SessionListener)this.getActivity()).showHelp();
                return true;
            }
            case R.id.servers_action_about: {
            	((SessionListener)this.getActivity()).showAbout();
                return true;
            }   
                              
            default:
                return super.onOptionsItemSelected(item);
        }
        
        return true;
    }
	

    /**
     * NEW_TASK combined with MULTIPLE_TASK starts each launch in its own task, so several sessions
     * can be open side by side. The row id must be real, which is why createShortcuts saves
     * unsaved servers, those with -1, first.
     */
    private Intent createServerIntent(Server server) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id", server.mRowId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
	
	
	// confirmation from the backup and restore warning dialogs
	@Override
	public final void onWarningConfirmed(int requestCode) {
		
		// Code 5 comes from the restore warning and code 6 from the backup overwrite warning; any
		// other code is ignored.
		switch (requestCode) {
		
		case 5:
			restoreTask = new RestoreTask();
			// The dialog is created before execute, so it exists by the time onPostExecute
			// dismisses it.
			showRestoreProgress();			
			restoreTask.execute();
			break;
		case 6:
    		backupTask = new BackupTask();
    		showBackupProgress();            	
    		backupTask.execute();
    		break;
		}
		
	}
	
	
	final void refreshServerList() {
				
		// props stays null on non-phone devices and is empty on phones when ez connect is off. Its
		// keys are discovered server names.
		HashMap<String, P2pProvider.ServerInfo> props = null;
		
		if(App.isPhoneDevice())
		{
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(App.getApp(getActivity()));
			props = new HashMap<String, P2pProvider.ServerInfo>();
			
			if (prefs.getBoolean("pref_enable_ez_connect_key", false))
			{
				P2pProvider prov = App.getApp(getActivity()).getP2pProvider(true);				
				
				for(P2pProvider.ServerInfo server : (Iterable<P2pProvider.ServerInfo>)prov.servers.values())
				{
					props.put(server.serverName, server);					
				}
			}
		}
		
		ArrayList<Server> servers;		
		HashMap<String, ArrayList<RdpSimpleConnectServer>> mapRdp = null;
		HashMap<String, ArrayList<VncSimpleConnectServer>> mapVnc = null;
					
		// The readable database is closed in finally, even if loading throws.
		SQLiteDatabase db = serverDatabase.getReadableDatabase();
		try {
			if(!App.isPhoneDevice())
			{
				// Only on phones does loadAll also fill the RDP and VNC maps, whose keys are later
				// matched against discovered server names.
				servers = Server.loadAll(db, null, null);
			} else
			{
				mapRdp = new  HashMap<String, ArrayList<RdpSimpleConnectServer>>(); 
				mapVnc = new  HashMap<String, ArrayList<VncSimpleConnectServer>>(); 
				servers = Server.loadAll(db, mapRdp, mapVnc);
			}
		}
		finally {
			db.close();
		}
		
		if(App.isPhoneDevice() && null !=props) //process p2p discovered servers
		{			
			// Example: a host with serverPort 0x30 passes both tests below and yields both an RDP
			// and a VNC entry, while 0x10 yields only RDP. A name with no saved match is added as
			// a new available entry; otherwise every saved entry under that name is marked
			// available.
			for(String key : props.keySet())
			{				
				P2pProvider.ServerInfo descriptor = props.get(key);
				// flag 0x10: the discovered host offers RDP
				if(0 != (descriptor.serverPort & 0x10))
				{
					ArrayList<RdpSimpleConnectServer> selected = mapRdp.get(key);
					
					if(null == selected)
					{					
						String hostname3 = props.get(key).serverHost;
						RdpSimpleConnectServer target = new RdpSimpleConnectServer(key,hostname3);
						target.setAvailable(true);	
						servers.add(target);						
					}					
					else //mark the saved servers as reachable
					{
						for(RdpSimpleConnectServer target : selected)
						{
							target.setAvailable(true);
						}
					}
				}
				
				// flag 0x20: the discovered host offers VNC
				if(0 != (descriptor.serverPort & 0x20))
				{
					ArrayList<VncSimpleConnectServer> selected2 = mapVnc.get(key);
					
					if(null == selected2)
					{					
						String hostname3 = props.get(key).serverHost;
						VncSimpleConnectServer target = new VncSimpleConnectServer(key,hostname3);
						target.setAvailable(true);	
						servers.add(target);						
					}					
					else //mark the saved servers as reachable
					{
						for(VncSimpleConnectServer target : selected2)
						{
							target.setAvailable(true);
						}
					}
				}				
			}
		}
		
		// Sorting happens after the discovered entries are appended, so they are placed by the
		// comparator instead of staying at the end.
		Collections.sort(servers, new ServerComparator(this));

		// The adapter holds this same list object, so the list is cleared and refilled instead of
		// reassigned, and then the adapter is told to redraw.
		this.servers.clear();
		this.servers.addAll(servers);
		this.serverAdapter.notifyDataSetChanged();		
	}
	
	private void showBackupProgress() {
		
		// A new dialog is built on each call, because any earlier one belonged to a previous
		// activity or was dismissed in onPause.
		backupProgressDialog = new ProgressDialog(this.getActivity());
		backupProgressDialog.setMessage(this.getString(R.string.back_up_progress_dialog_message));
		backupProgressDialog.setOnCancelListener(new BackupCancelListener(this));
		backupProgressDialog.show();
	}

	private void showRestoreProgress() {
		
		restoreProgressDialog = new ProgressDialog(this.getActivity());
		restoreProgressDialog.setMessage(this.getString(R.string.restore_progress_dialog_message));
		restoreProgressDialog.setOnCancelListener(new OwnerCancelListener(this));
		restoreProgressDialog.show();
	}

	private void showRdpImportProgress() {
		
		rdpProgressDialog = new ProgressDialog(this.getActivity());
		rdpProgressDialog.setMessage(this.getString(R.string.import_dot_rdp_progress_dialog_message));
		rdpProgressDialog.setOnCancelListener(new DialogCancelListener(this));
		rdpProgressDialog.show();
	}

	private void showXmlImportProgress() {
		
		xmlProgressDialog = new ProgressDialog(this.getActivity());
		xmlProgressDialog.setMessage(this.getString(R.string.import_xml_progress_dialog_message));
		xmlProgressDialog.setOnCancelListener(new ServerListCancelListener(this));
		xmlProgressDialog.show();
	}


	
	/**
	 * Runs connectionManager.createBackup off the main thread. The IOException is returned rather
	 * than thrown, so it reaches onPostExecute on the main thread.
	 */
	final class BackupTask extends AsyncTask<Void, Void, IOException> {
		public Exception error = null; 
		public boolean finished = false;

		@Override
		protected IOException doInBackground(Void... array) {
			return backupAppData();
		}

		@Override
		protected void onPostExecute(IOException errorObject) {
			// While the fragment is resumed, the result is handled now. Otherwise it is stored in
			// finished and error for onResume, so no dialog is shown while the fragment is paused.
			if (ServerListFragment.this.isResumed()) {
				backupTask = null;
				backupProgressDialog.dismiss();
				if (errorObject != null) {
					showErrorDialog(ServerListFragment.this, errorObject);
				}
			} else {
				finished = true;
				error = errorObject;
			}
			return;
		}

		
		/**
		 * Captured when the task is built on the main thread, so doInBackground never calls
		 * getActivity, which returns null once the fragment is detached.
		 */
		private final App app = App.getApp(ServerListFragment.this.getActivity());

		private IOException backupAppData() {
			try {					
				app.connectionManager.createBackup();
				return null;
			} catch (IOException e) {
				return e;
			}
		}

	}	

	/**
	 * Follows the same pattern as BackupTask but calls restoreBackup, and it reloads the server
	 * list when it reports back in onPostExecute.
	 */
	final class RestoreTask extends AsyncTask<Void, Void, IOException> {
		public Exception error = null; 
		public boolean finished = false;

		@Override
		protected IOException doInBackground(Void... array) {
			return restoreAppData();
		}

		@Override
		protected void onPostExecute(IOException errorObject) {
			if (ServerListFragment.this.isResumed()) {
				restoreTask = null;
				restoreProgressDialog.dismiss();
				if (errorObject != null) {
					showErrorDialog(ServerListFragment.this, errorObject);
				}
				refreshServerList();
			} else {
				finished = true;
				error = errorObject;
			}
			return;
		}

		private final App app = App.getApp(ServerListFragment.this.getActivity());

		private IOException restoreAppData() {
			try {					
				app.connectionManager.restoreBackup();
				return null;
			} catch (IOException e) {
				return e;
			}
		}
	}	


	/**
	 * Imports the single file array[0] as a server. Any exception, including the RuntimeException
	 * wrapping an unsupported encoding, is returned to onPostExecute.
	 */
	final class ImportRdpTask extends AsyncTask<File, Void, Exception> {
		public Exception error = null; 
		public boolean finished = false;

		@Override
		protected Exception doInBackground(File... array) {
			return importRdp(array);
		}

		@Override
		protected void onPostExecute(Exception errorObject) {
			if (ServerListFragment.this.isResumed()) {
				rdpImportTask = null;
				rdpProgressDialog.dismiss();
				if (errorObject != null) {
					showErrorDialog(ServerListFragment.this, errorObject);
				}
				refreshServerList();
			} else {
				finished = true;
				error = errorObject;
			}
			return;
		}

		private final App app = App.getApp(ServerListFragment.this.getActivity());

		private Exception importRdp(File... array) {
			try {
				boolean sessionKey = null != app.readVerificationPhrase(); 
				// The master key is passed only when a verification phrase is stored; otherwise
				// importServer gets null.
				SecretKey masterKey = sessionKey ? app.masterKey : null;
				
				ImportAgent localImportAgent = app.importAgent;
				FileInputStream fis = new FileInputStream(array[0]);
				try {
				
				// A pushback capacity of 3 matches the largest unread below, the two-byte mark and the byte after it.
				PushbackInputStream pbis = new PushbackInputStream(fis, 3);
				String encoding;
				int b = pbis.read();
				if (b < 0) {
					throw new RdplibException("Bad .rdp file format: the file is empty");
				}
				// The first bytes decide the encoding. Example: a file starting FF FE 5B 00 reads
				// FF, then FE, then 5B, pushes all three back and decodes as UTF-16, whose decoder
				// reads the FF FE mark itself and picks little-endian order. Any other first byte,
				// such as 5B, is pushed back alone and the file is read as UTF-8.
				switch (b) {
				case 0xFE:{
					b = pbis.read();
					if (b < 0) {
						throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: "+b);
					}
					if (b != 0xFF)
						throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: "+b);
					// A third byte must exist, so a file holding only the two-byte mark is
					// rejected.
					b = pbis.read();
					if (b < 0) {
						throw new RdplibException("Bad .rdp file format: unexpected value of the second byte: "+b);
					}
					pbis.unread(new byte[]{(byte)0xFE,(byte)0xFF,(byte)b});
					encoding = "UTF-16";
					break;
				}
				case 0xFF:{
					b = pbis.read();
					if (b < 0) {
						throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: "+b);
					}
					if (b != 0xFE)
						throw new RdplibException("Bad .rdp file format: unexpected value of the first byte: "+b);
					b = pbis.read();
					if (b < 0) {
						throw new RdplibException("Bad .rdp file format: unexpected value of the second byte: "+b);
					}
					pbis.unread(new byte[]{(byte)0xFF,(byte)0xFE,(byte)b});
					encoding = "UTF-16";
					break;
				}
				default:{
					pbis.unread(b);
					encoding = "UTF-8";
					break;
				}
				}
				InputStreamReader reader;
				try {
					reader = new InputStreamReader(pbis, encoding);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				// The whole text becomes one server element before the database is opened, so a
				// parse error leaves the database untouched.
				Element element = ImportAgent.convertTextToServerElement(reader);
				ImportAgent.HashMapStringGateway[] references = new ImportAgent.HashMapStringGateway[1];

				synchronized (DatabaseHelper.EMPTY_ARRAY) {
        			
					DatabaseHelper.DatabaseWrapper wrapper = localImportAgent.database.openDatabase();
					
					try {
						
						// If importServer throws, setTransactionSuccessful is never reached and
						// endTransaction rolls the insert back.
						wrapper.database.beginTransaction();
						localImportAgent.importServer(element, wrapper, references, app, masterKey);
						wrapper.database.setTransactionSuccessful();
						// When the helper has a cipher, its state is saved after the import.
						if (DatabaseHelper.getCipher(wrapper.helper) != null) {
							DatabaseHelper.getCipher(wrapper.helper).save();
						}
					} finally {
						wrapper.database.endTransaction();
						wrapper.database.close();
					}
				}
				
				} finally {
					// Close errors are ignored, so they cannot replace the import's own result.
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
            	return null;
			} catch (Exception e) {
				
				return e;
			}
		}
	}	


	/**
	 * Passes the XML stream to ImportAgent.importXml with the same master key rule as the .rdp
	 * import, and returns errors the same way.
	 */
	final class ImportXmlTask extends AsyncTask<File, Void, Exception> {
		public Exception error = null; 
		public boolean finished = false;

		@Override
		protected Exception doInBackground(File... array) {
			return importXml(array);
		}

		@Override
		protected void onPostExecute(Exception errorObject) {
			if (ServerListFragment.this.isResumed()) {
				xmlImportTask = null;
				xmlProgressDialog.dismiss();
				if (errorObject != null) {
					showErrorDialog(ServerListFragment.this, errorObject);
				}
				refreshServerList();
			} else {
				finished = true;
				error = errorObject;
			}
			return;
		}

		private final App app = App.getApp(ServerListFragment.this.getActivity());

		private Exception importXml(File... array) {
			try {
				boolean sessionKey = null != app.readVerificationPhrase(); 
				SecretKey masterKey = sessionKey ? app.masterKey : null;
				app.importAgent.importXml(new FileInputStream(array[0]), app, masterKey);
				return null;
			} catch (Exception e) {
				return e;
			}
		}
	}


	@Override
	public final int getServerId() {
		// Returns the number of selected servers, not a row id.
		return selectedServers.length;
	}

	@Override
	public final void onConfirmDelete() {
		
		DatabaseHelper.DatabaseWrapper wrapper;
		synchronized (DatabaseHelper.EMPTY_ARRAY) {			
			wrapper = serverDatabase.openDatabase();
			
			try {
				for (Server server : selectedServers) {
					// Each delete must remove exactly one row. Otherwise the JUnit assertion
					// throws AssertionFailedError and ends the loop, and finally still closes the
					// database.
					boolean deleted = wrapper.delete("servers", "_id=" + server.mRowId) == 1;
					Assert.assertTrue(deleted);		
					
	                // The uninstall broadcast carries the same name and intent as in
	                // createShortcuts, so the launcher can match the shortcut.
	                Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
	                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, server.getDisplayAddress());
	                
	                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createServerIntent(server));
	                getActivity().sendBroadcast(intent);    				
					
				}

			} finally {			
				wrapper.database.close();		
			}

		}
		// The list is refreshed after the lock has been released.
		refreshServerList();
		
	}	

	
	
    //import file modal window result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request codes 1 and 2 come from the .rdp and XML pickers in onOptionsItemSelected; a
		// cancelled pick does nothing.
		switch(requestCode) 
		{		
			case 1: 
					if(resultCode==Activity.RESULT_OK)
					{				
						// onResume, which follows the result, shows the progress dialog
						//import in background
						File importedFile = (File) data.getSerializableExtra("com.fenreto.android.rdpclient.file");
						rdpImportTask = new ImportRdpTask();
			        	rdpImportTask.execute(importedFile);											                						
					} 
				break;
				
			case 2: 
				if(resultCode==Activity.RESULT_OK)
				{				
					// onResume, which follows the result, shows the progress dialog
					//import in background
					File importedFile = (File) data.getSerializableExtra("com.fenreto.android.rdpclient.file");
					xmlImportTask = new ImportXmlTask();
		        	xmlImportTask.execute(importedFile);											                						
				} 
			break;

		}
	}

	@Override
	public final void onResult(int requestCode) {
		// Codes 3 and 4 act on currentServer, which must already hold the server the dialog
		// concerned. Code 3 opens its parameters, and code 4 launches it with a readable database
		// that is closed afterwards. Code 2 follows a password entered from the add server action.
		switch(requestCode)
		{
		case 3:
			AppUtils.startServerParameters(getActivity(), currentServer);
    		break;
		
		case 4:
			Server server = currentServer;
			SQLiteDatabase db =  serverDatabase.getReadableDatabase();
			try{
				server.launch(getActivity(), db);					
			}
			finally{
				db.close();
			}
		    break;
		
		case 2:
			ServerTypeDialog.showDialog(getFragmentManager());
			break;
		}		
	}
	
	
	Server currentServer;

	
	/**
	 * Passing 0 as the layout resource works because getView inflates servers_item itself.
	 */
	final class ServerHolder extends ArrayAdapter<Server> {

		HashSet selectedItems = new HashSet();
		final ServerListFragment fragment = ServerListFragment.this;
		
		public ServerHolder(ArrayList<Server> servers) {
			super(ServerListFragment.this.getActivity(), 0, servers);
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final Server server = getItem(position);
	        
	        if (convertView == null) {
	            convertView = ServerListFragment.this.getActivity().getLayoutInflater().inflate(
	                    R.layout.servers_item, parent, false);
	        }
	        
        	Server.ViewHolder holder = null;
        	Object holderObject = convertView.getTag();
        
	        // A recycled row may carry a tag of another type, so the holder is rebuilt unless the
	        // tag is a Server.ViewHolder.
	        if (holderObject instanceof Server.ViewHolder) {
	        	
	        	holder = (Server.ViewHolder)holderObject;
	        }
	        
	        if (holder == null) {
	        	holder = new Server.ViewHolder();
	        	holder.titleView = (TextView) convertView.findViewById(R.id.first_line);
	        	holder.subtitleView = (TextView) convertView.findViewById(R.id.second_line);
	        	holder.iconView = (ImageView) convertView.findViewById(R.id.server_list_item_view_quick_edit_button);

	        	convertView.setTag(holder);	            
	        }
			// A new listener is set on every bind because recycled rows are reused for other
			// positions; keeping the old one would edit the wrong server.
			holder.iconView.setOnClickListener(new ServerClickListener(this, server));
	        server.describe(holder);	        
	        
	        return convertView;
	    }
	}

	
	
}
