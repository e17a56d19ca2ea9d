/*
 * Edits a gateway's description. bind finds the label and text field in the given view, makes them
 * visible and fills the field from the gateway, and save copies the trimmed text back. bind must
 * run first, because save reads the field that bind assigns.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.Gateway;
import com.fenreto.android.rdpclient.GatewayParameter;
import com.fenreto.android.rdpclient.GatewayParametersActivity;
import com.fenreto.android.rdpclient.R;

public final class GatewayDescriptionParameter extends GatewayParameter
{
	public GatewayDescriptionParameter(final Gateway gateway)
	{
		this.gateway = gateway;
	}

	@Override
	public final void bind(final GatewayParametersActivity activity, final View view)
	{
		this.descriptionLabel =
			(TextView)view.findViewById(R.id.gateway_description_label);
		
		this.descriptionField =
			(EditText)view.findViewById(R.id.gateway_description);
		
		this.descriptionLabel.setVisibility(View.VISIBLE);
		this.descriptionField.setVisibility(View.VISIBLE);
		
		this.descriptionField.setText(this.gateway.mDescription);
	}

	@Override
	public final void save(final GatewayParametersActivity activity)
	{
		// Trimming means an all-blank entry is stored as an empty string.
		this.gateway.mDescription =
			this.descriptionField.getText().toString().trim();
	}

	private Gateway gateway;
	private EditText descriptionField;
	private TextView descriptionLabel;
}
