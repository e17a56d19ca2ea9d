package com.fenreto.android.rdpclient;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import unnamed.ActivityStateSaver;
import unnamed.AdvancedTabFragment;
import unnamed.AppVersion;
import unnamed.DatabaseHelper;
import unnamed.GatewaySpinnerParameter;
import unnamed.GeneralTabFragment;
import unnamed.MessageDialogFragment2;
import unnamed.ParameterTabs;
import unnamed.SelectableItem;

/**
 * Editor of one server, on two action-bar tabs (general and advanced). Save validates every
 * parameter that was shown, saves them into the server and writes the server to the database.
 */
public class ServerParametersActivity extends Activity {
	private static final String SERVER_KEY = "com.fenreto.android.rdpclient.server";
	private static final String TAB_KEY = "com.fenreto.android.rdpclient.server_parameters_tab";

	public ParameterTabs parameterTabs;
	public GatewaySpinnerParameter gatewaySpinnerParameter;
	public DatabaseHelper databaseHelper;
	private Server server;

	/**
	 * Shows its fragment and hides the other one, so both keep their views and unsaved edits.
	 */
	private static final class TabListener implements ActionBar.TabListener {
		private final Activity activity;
		private final String tag;
		private final Class<? extends Fragment> fragmentClass;

		TabListener(Activity activity, String tag, Class<? extends Fragment> fragmentClass) {
			this.activity = activity;
			this.tag = tag;
			this.fragmentClass = fragmentClass;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
			if (fragment == null)
				ft.add(android.R.id.content, Fragment.instantiate(activity, fragmentClass.getName()), tag);
			else
				ft.show(fragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
			if (fragment != null)
				ft.hide(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		if ((null != state) && state.containsKey(SERVER_KEY))
			server = (Server) state.getSerializable(SERVER_KEY);
		else
			server = (Server) getIntent().getSerializableExtra(SERVER_KEY);

		databaseHelper = new DatabaseHelper(this, "main", new ActivityStateSaver(this));
		parameterTabs = server.createBinder();

		// Tab fragments restored by the framework bind these parameters again; their views then
		// get back the edits not saved yet.
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.server_parameters_general_tab_title)
				.setTabListener(new TabListener(this, "general", GeneralTabFragment.class)));
		if (!parameterTabs.advancedTabParms.isEmpty())
			actionBar.addTab(actionBar.newTab().setText(R.string.server_parameters_advanced_tab_title)
					.setTabListener(new TabListener(this, "advanced", AdvancedTabFragment.class)));
		if (state != null && state.getInt(TAB_KEY, 0) < actionBar.getTabCount())
			actionBar.setSelectedNavigationItem(state.getInt(TAB_KEY, 0));
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putSerializable(SERVER_KEY, server);
		state.putInt(TAB_KEY, getActionBar().getSelectedNavigationIndex());
	}

	@Override
	protected void onDestroy() {
		databaseHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.server_parameters_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.server_parameters_action_save:
			// Every shown parameter validates before any of them saves.
			try {
				validateParameters(parameterTabs.generalTabParms);
				validateParameters(parameterTabs.advancedTabParms);
			} catch (ServerParameter.ValidationFailed ex) {
				MessageDialogFragment2.show(getFragmentManager(), getString(R.string.error_message_dialog_title), ex.getMessage());
				return true;
			}
			saveParameters(parameterTabs.generalTabParms);
			saveParameters(parameterTabs.advancedTabParms);

			synchronized (DatabaseHelper.EMPTY_ARRAY) {
				DatabaseHelper.DatabaseWrapper db = databaseHelper.openDatabase();
				try {
					server.save(db);
				} finally {
					db.database.close();
				}
			}
			finish();
			break;

		case R.id.server_parameters_action_help: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, HelpActivity.class.getName());
			startActivity(intent);
		}
			break;

		case R.id.server_parameters_action_about:
			AppVersion.showAboutDialog(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A gateway made through the spinner's "new" entry joins the list and becomes the server's.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && gatewaySpinnerParameter != null) {
			Gateway gateway = (Gateway) data.getSerializableExtra("com.fenreto.android.rdpclient.gateway");
			gatewaySpinnerParameter.adapter.add(gatewaySpinnerParameter.new GatewayOption(gateway));
			gatewaySpinnerParameter.server.mGatewayId = gateway.mRowId;
			SelectableItem.selectById(gatewaySpinnerParameter.gatewaySpinner, gateway.mRowId);
		}
	}

	private void validateParameters(ArrayList parameters) throws ServerParameter.ValidationFailed {
		for (ServerParameter parameter : (ArrayList<ServerParameter>) parameters) {
			if (parameter.initialized)
				parameter.validate(this);
		}
	}

	private void saveParameters(ArrayList parameters) {
		for (ServerParameter parameter : (ArrayList<ServerParameter>) parameters) {
			if (parameter.initialized)
				parameter.save(this);
		}
	}
}
