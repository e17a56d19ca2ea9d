/*
 * Lets the user pick the gateway for a server from a spinner and choose whether the server
 * credentials are reused for it. bindViews loads every stored gateway and lists a New entry, a
 * None entry and one entry per gateway. It then selects the entry whose id equals
 * server.mGatewayId and registers itself on the activity. Each entry's activate applies its choice
 * to the server at once, and save copies the final selection and checkbox state into the server.
 * The checkbox is enabled only while a real gateway is chosen, with id 0 meaning none.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.RdpDirectServer;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

import java.util.ArrayList;

/**
 * UI and logic for choosing the RD gateway of a server connection
 */
public final class GatewaySpinnerParameter extends ServerParameter {

    /**
     * The server being edited; the options write its gateway id directly when activated.
     */
    public RdpDirectServer server;
    private TextView label;
    public Spinner gatewaySpinner;
    public ArrayAdapter<SelectableItem> adapter;
    CheckBox useServerCredentialsCheckBox;
    ServerParametersActivity parametersActivity;

    public GatewaySpinnerParameter(RdpDirectServer server) {
        this.server = server;
    }

    @Override
    public final void bindViews(ServerParametersActivity activity, View view) {

        this.parametersActivity = activity;
        activity.gatewaySpinnerParameter = this;
        label = (TextView) view.findViewById(R.id.gateway_label_id);
        gatewaySpinner = (Spinner) view.findViewById(R.id.gateway);

        useServerCredentialsCheckBox = (CheckBox) view.findViewById(R.id.use_server_credential_for_gateway);

        label.setVisibility(View.VISIBLE);
        gatewaySpinner.setVisibility(View.VISIBLE);

        useServerCredentialsCheckBox.setVisibility(View.VISIBLE);

        // The database is closed in finally, so it is released even if loading fails.
        SQLiteDatabase database = activity.databaseHelper.getReadableDatabase();
        ArrayList<Gateway> gateways;
        try {
            gateways = Gateway.loadAll(database);
        } finally {
            database.close();
        }

        ArrayList<SelectableItem> options = new ArrayList<SelectableItem>();

        // New comes first and None second; the stored gateways follow in the order loadAll returns
        // them.
        options.add(new GatewayNewOption());
        options.add(new GatewayNoneOption());
        
        for (Gateway item : gateways)
            options.add(new GatewayOption(item));

        adapter = new ArrayAdapter<SelectableItem>(activity, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gatewaySpinner.setAdapter(adapter);
        //set selected option
        SelectableItem.selectById(gatewaySpinner, server.mGatewayId);
        
        // Selection is by id, not by position: 0 matches None, and a row id matches that gateway.
        useServerCredentialsCheckBox.setChecked(server.mUseServerCredentialsForGateway);
        // Id 0 means no gateway, so the credentials choice is disabled.
        useServerCredentialsCheckBox.setEnabled(server.mGatewayId != 0);
        // The listener is attached only after the initial selection is applied.
        gatewaySpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
    }

    @Override
    public final void save(ServerParametersActivity activity) {
        SelectableItem selectedItem = (SelectableItem) gatewaySpinner.getSelectedItem();
        // The selected entry's id is stored as is: a gateway row id, or 0 for None.
        server.mGatewayId = selectedItem.getId();
        server.mUseServerCredentialsForGateway = useServerCredentialsCheckBox.isChecked();
    }

    /**
     * Spinner entry for one stored gateway, labeled and identified by that gateway.
     */
    public final class GatewayOption extends SelectableItem {
        private final Gateway gateway;
        /**
         * Same object as GatewaySpinnerParameter.this, kept to reach the server and the checkbox.
         */
        private GatewaySpinnerParameter owner;

        public GatewayOption(Gateway gateway) {
            this.owner = GatewaySpinnerParameter.this;
            this.gateway = gateway;
        }

        @Override
        public final String toString() {
            return gateway.getLabel();
        }

        @Override
        public final long getId() {
            return gateway.mRowId;
        }

        @Override
        public final void activate() {
            // Choosing a gateway updates the server at once and allows credential reuse.
            this.owner.server.mGatewayId = gateway.mRowId;
            this.owner.useServerCredentialsCheckBox.setEnabled(true);
            
        }
    }

    /**
     * Entry that opens the gateway editor to create a gateway rather than selecting one.
     */
    public final class GatewayNewOption extends SelectableItem {
    	private GatewaySpinnerParameter owner;

        protected GatewayNewOption() {
            owner = GatewaySpinnerParameter.this;
        }

        @Override
        public final String toString() {
            return owner.parametersActivity.getString(R.string.gateway_spinner_option_new);
        }

        @Override
        public final long getId() {
            // Fixed id, distinct from the None entry's 0.
            return -11L;
        }

        @Override
        public final void activate() {
            // Starts GatewayParametersActivity for a result with request code 1, passing a new
            // empty Gateway under the gateway key.
            Intent intent = new Intent(owner.parametersActivity, GatewayParametersActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.fenreto.android.rdpclient.gateway", new Gateway());
            intent.putExtras(bundle);
            owner.parametersActivity.startActivityForResult(intent, 1);
            // Reselects the previously stored gateway so the spinner does not stay on New while
            // the editor is open.
            SelectableItem.selectById(owner.gatewaySpinner, owner.server.mGatewayId);
        }
    }
    
    /**
     * Entry meaning no gateway.
     */
    public final class GatewayNoneOption extends SelectableItem {
		private GatewaySpinnerParameter owner;
    	
		public GatewayNoneOption(){
			owner = GatewaySpinnerParameter.this;
		}

		@Override
		public final String toString() {
			return owner.parametersActivity.getString(R.string.gateway_spinner_option_none);
        }

        @Override
        public final long getId() {
            // 0 is the no-gateway id that bindViews checks when it enables the checkbox.
            return 0;
        }

        @Override
        public final void activate() {
            // Clears the gateway at once and disables credential reuse, which applies only when a
            // gateway is set.
            owner.server.mGatewayId = 0;
            owner.useServerCredentialsCheckBox.setEnabled(false);
        }
	}
}
