/*
 * Click listener for ServerTypeDialog. Item 0 creates an RdpDirectServer and item 1 a
 * VncDirectServer, then the server parameters screen is opened for it and the dialog closes. Any
 * other item throws a RuntimeException before anything is launched or dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.RdpDirectServer;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.VncDirectServer;

final class ServerTypeDialogListener implements DialogInterface.OnClickListener
{
    private ServerTypeDialog dialog;
    
    ServerTypeDialogListener(ServerTypeDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick( DialogInterface dialog, int item)
    {
        Server server;
        switch (item) {
        case 0:
            server = new RdpDirectServer();
            break;
        case 1:
            server = new VncDirectServer();
            break;
        default:
            throw new RuntimeException();
        }

        AppUtils.startServerParameters(this.dialog.getActivity(), server);

        // The parameter named dialog shadows the field: the clicked DialogInterface is dismissed,
        // while the field only supplies the activity.
        dialog.dismiss();
    }
}
