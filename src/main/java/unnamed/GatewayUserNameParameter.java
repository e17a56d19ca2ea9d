/*
 * Edits a gateway's user name on a parameters screen. bind finds the label and the text field in
 * the given view, makes both visible and fills the field from the gateway. save writes the field's
 * text back. bind must run before save, because save reads the field that bind stores.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParameter;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;

public final class GatewayUserNameParameter extends GatewayParameter {
    private TextView userNameLabel;
    private EditText userNameField;
    private Gateway gateway;

    public GatewayUserNameParameter(Gateway gateway) {
        this.gateway = gateway;
    }

    @Override
    public final void bind(GatewayParametersActivity activity, View view) {
        userNameLabel = (TextView) view.findViewById(R.id.gateway_user_name_label);
        userNameField = (EditText) view.findViewById(R.id.gateway_user_name);
        userNameLabel.setVisibility(View.VISIBLE);
        userNameField.setVisibility(View.VISIBLE);
        userNameField.setText(gateway.mUserName);
    }

    @Override
    public final void save(GatewayParametersActivity activity) {
        // Trimming drops leading and trailing whitespace, so a field holding only spaces is saved
        // as an empty string.
        gateway.mUserName = userNameField.getText().toString().trim();
    }
}
