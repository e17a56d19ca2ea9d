/*
 * Edits a server's security layer setting on a parameter screen. bindViews shows the label and
 * spinner, fills the spinner with three labelled choices and selects the one that matches the
 * server's stored value. save writes the chosen value back to the server, so bindViews must have
 * run first.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class SecurityLayerParameter extends ServerParameter {
   private TextView optionLabel;
   private Spinner optionSpinner;
   private Server server;

   public SecurityLayerParameter(Server server) {
      this.server = server;
   }

   @Override
   public final void bindViews(ServerParametersActivity activity, View view) {
      this.optionLabel = (TextView)view.findViewById(R.id.server_security_layer_option_label);
      this.optionSpinner = (Spinner)view.findViewById(R.id.server_security_layer_option);
      this.optionLabel.setVisibility(View.VISIBLE);
      this.optionSpinner.setVisibility(View.VISIBLE);
      // Item values are 1, 2 and 0 in display order, so a choice's value differs from its spinner
      // position; selecting and saving both go through the value, not the index.
      ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, new ComboItem[]{new ComboItem(1, activity.getString(R.string.security_layer_option_rdp)), new ComboItem(2, activity.getString(R.string.security_layer_option_ssl)), new ComboItem(0, activity.getString(R.string.security_layer_option_ssl_nla))});
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.optionSpinner.setAdapter(adapter);
      ComboItem.selectValue(this.optionSpinner, this.server.mSecurityLayerOption);
   }

   @Override
   public final void save(ServerParametersActivity activity) {
      this.server.mSecurityLayerOption = (Integer)(((ComboItem)this.optionSpinner.getSelectedItem()).value);
   }
}
