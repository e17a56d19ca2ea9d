/*
 * Edits a server's user name on the parameters screen. bindViews shows the label and field and
 * fills the field from the server. save writes the trimmed text back, so bindViews must run first.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class UserNameParameter extends ServerParameter
{
	private Server server;
	
	public UserNameParameter(Server server)
	{
		this.server = server;
	}
	
	private TextView userNameLabel;
	private EditText userNameField; 
	
	@Override
	public final void bindViews(ServerParametersActivity activity, View view)
	{		
		userNameLabel = (TextView)view.findViewById(R.id.server_user_name_label);
		userNameField = (EditText)view.findViewById(R.id.server_user_name);
		
		// Show the views and fill the fields
		this.userNameLabel.setVisibility(View.VISIBLE);
		this.userNameField.setVisibility(View.VISIBLE);
		// The stored name is shown as it is; only save trims, so leading or trailing spaces are
		// dropped on saving.
		this.userNameField.setText(this.server.mUserName);
	}
	
	@Override
	public final void save(ServerParametersActivity activity)
	{
		this.server.mUserName = this.userNameField.getText().toString().trim();
	}
}
