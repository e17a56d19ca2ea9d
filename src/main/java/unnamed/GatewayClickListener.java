package unnamed;

import android.view.View;

import com.fenreto.android.rdpclient.App;
import com.fenreto.android.rdpclient.Gateway;

/**
 * Opens the gateway editor, or asks for the password first when a
 * verification phrase is set and the session is not valid.
 */
final class GatewayClickListener
implements View.OnClickListener
{
	private Fragment2.GatewayItemHolder outer;
	private Gateway gateway;
    
    GatewayClickListener(final Fragment2.GatewayItemHolder fragment, final Gateway gateway)
    {
        super();
        this.outer = fragment;
        this.gateway = gateway;
    }
    
    @Override
    public final void onClick(View view)
    {
        Fragment2 f = this.outer.fragment;
        
        Gateway gateway = this.gateway;
        
        // A stored verification phrase means a password has been set.
        boolean havePassword =
            null != App.getApp(f.getActivity()).readVerificationPhrase();
        
        if (havePassword && !App.getApp(f.getActivity()).isSessionValid())
        {
        	// Stored on the fragment, because the password dialog reports back to it with request
        	// code 3.
        	f.pendingGateway = gateway;
            
            PasswordEntryDialogFragment.show(
            		f.getFragmentManager(),
                    f,
                    3);
        }
        else
            // No password prompt: open the gateway parameters directly.
            AppUtils.startGatewayParameters(
            		f.getActivity(),
                    gateway);
    }
}
