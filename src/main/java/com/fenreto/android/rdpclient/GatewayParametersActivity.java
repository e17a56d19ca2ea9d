/*
 * Edits one Gateway, passed in as an intent extra, through GatewayParameter handlers taken from
 * parameters.handlers. Each handler is bound to the layout in onCreate. On save, every enabled
 * handler is validated before any of them writes to the gateway. The gateway is then stored in the
 * "main" database and returned to the caller with RESULT_OK. The gateway object is put in the
 * saved-instance state, so edits survive recreation.
 */
package com.fenreto.android.rdpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import unnamed.ActivityStateSaver;
import unnamed.AppVersion;
import unnamed.DatabaseHelper;
import unnamed.MessageDialogFragment2;
import unnamed.PixelConverter;

public class GatewayParametersActivity extends Activity {
	private DatabaseHelper database;
	private Gateway			gateway;
	private PixelConverter	parameters;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// read the input for this GatewayParametersActivity, which is also its output
		if((null != state) && state.containsKey("com.fenreto.android.rdpclient.gateway")) 
			gateway = ((Gateway)state.getSerializable("com.fenreto.android.rdpclient.gateway"));
		else
			gateway = (Gateway)this.getIntent().getSerializableExtra("com.fenreto.android.rdpclient.gateway");

		// bind the necessary stuff for getting user interaction
		setContentView(R.layout.gateway_parameters);
		database = new DatabaseHelper(this, "main", new ActivityStateSaver(this));
		parameters = new PixelConverter(gateway);
		View root = findViewById(R.id.gateway_parameters_view);
		for(GatewayParameter parameter : (ArrayList<GatewayParameter>)parameters.handlers) {
			// enabled is set only after bind returns, and the save loops skip handlers that are
			// not enabled.
			parameter.activity = this;
			parameter.bind(this, root);
			parameter.enabled = true;
		}
	}

	@Override public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putSerializable("com.fenreto.android.rdpclient.gateway", gateway);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.gateway_parameters_activity_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.gateway_parameters_action_save:
				try {
					// All validations finish before any save runs, so a ValidationFailed leaves
					// the gateway unchanged and the activity open with an error dialog.
					for(GatewayParameter parameter : (ArrayList<GatewayParameter>)parameters.handlers) {
						if(parameter.enabled)
							parameter.validate(this);
					}
					for(GatewayParameter parameter : (ArrayList<GatewayParameter>)parameters.handlers) {
						if(parameter.enabled)
							parameter.save(this);
					}

					// Saving under DatabaseHelper.EMPTY_ARRAY matches CloudBackupAgent, so a
					// backup copy never sees a half-written row. The finally block closes the
					// database even if save throws.
					synchronized(DatabaseHelper.EMPTY_ARRAY) {
						DatabaseHelper.DatabaseWrapper db = this.database.openDatabase();

						try {
							gateway.save(db);
						} finally {
							db.database.close();
						}
					}

					Intent intent = new Intent();
					Bundle extras = new Bundle();

					// The saved gateway goes back with its new row id, so the caller can tell
					// which row was written.
					extras.putSerializable("com.fenreto.android.rdpclient.gateway", gateway);
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
				} catch(GatewayParameter.ValidationFailed ex) {
					String message = ex.getMessage();

					MessageDialogFragment2.show(this.getFragmentManager(), this.getString(R.string.error_message_dialog_title), message);
				}
			break;

			case R.id.gateway_parameters_action_help: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(this, HelpActivity.class.getName());
				startActivity(intent);
			}
			break;

			case R.id.gateway_parameters_action_about:
				AppVersion.showAboutDialog(this);
			break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
