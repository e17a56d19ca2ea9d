/*
 * Dialog button listener for an ErrorDialogFragment. Any click, whatever button index arrives,
 * opens EzConnectSettingsActivity through the fragment, so it starts from the fragment's host
 * activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenreto.android.rdpclient.EzConnectSettingsActivity;

final class EzConnectSettingsClickListener implements DialogInterface.OnClickListener {
    private ErrorDialogFragment fragment;
    EzConnectSettingsClickListener(ErrorDialogFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent(fragment.getActivity(), EzConnectSettingsActivity.class);
        fragment.startActivity(intent);
    }
}
