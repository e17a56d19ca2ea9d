/*
 * Edits a gateway's address in a text field. bind shows the field with the stored address.
 * validate normalizes and checks the typed text and keeps it only when it passes. save copies the
 * kept value to the gateway, so these calls must run in that order.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParameter;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;

public final class GatewayAddressParameter extends GatewayParameter {
    private EditText addressField;
    private TextView addressLabel;
    private Gateway gateway;
    private String address;

    public GatewayAddressParameter(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public final void bind(GatewayParametersActivity activity, View view) {
        addressLabel = (TextView) view.findViewById(R.id.gateway_address_label);
        addressField = (EditText) view.findViewById(R.id.gateway_address);
        addressLabel.setVisibility(View.VISIBLE);
        addressField.setVisibility(View.VISIBLE);
        addressField.setText(gateway.mAddress);
    }

    @Override
    public final void validate(GatewayParametersActivity activity)
            throws GatewayParameter.ValidationFailed {
        // All whitespace is removed, so " host : 8080 " becomes "host:8080".
        String address = addressField.getText().toString().replaceAll("\\s", "");
        int resId = HostPortParser.parseHostPort(address, null, null);
        try {
            // Any exception from the error-code check counts as failure: focus returns to the
            // field and the exception's message is carried in ValidationFailed.
            AppUtils.validateErrorCode(activity, resId);
            // Set only on success, so save after a failed check writes the last accepted address,
            // or null if none was accepted.
            this.address = address;
        } catch (Exception e) {
            addressField.requestFocus();
            throw new GatewayParameter.ValidationFailed(e.getMessage());
        }
    }

    @Override
    public final void save(GatewayParametersActivity activity) {
        gateway.mAddress = address;
    }
}
