/*
 * bind looks up the domain label and field, makes them visible and fills the field from the
 * gateway. save copies the trimmed text back to the gateway, so bind must run first.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParameter;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;

/**
 * Handles modification of the domain parameter.
 */
public final class GatewayDomainParameter extends GatewayParameter {
    private Gateway gateway;
    private TextView domainLabel;
    private EditText domainEdit;

    public GatewayDomainParameter(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public final void bind(GatewayParametersActivity activity, View view) {
        this.domainLabel = (TextView) view.findViewById(R.id.gateway_domain_label);
        this.domainEdit = (EditText) view.findViewById(R.id.gateway_domain);
        this.domainLabel.setVisibility(View.VISIBLE);
        this.domainEdit.setVisibility(View.VISIBLE);
        this.domainEdit.setText(this.gateway.mDomain);
    }

    @Override
    public final void save(GatewayParametersActivity gatewayParametersActivity) {
        // Leading and trailing spaces are trimmed, so whitespace-only input is saved as an empty
        // domain.
        this.gateway.mDomain = this.domainEdit.getText().toString().trim();
    }
}
