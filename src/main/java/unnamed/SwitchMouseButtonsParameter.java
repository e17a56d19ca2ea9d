/*
 * Server parameter that binds a checkbox to server.mSwitchLeftRightMouseButtons. bindViews looks
 * up the checkbox in the given view, makes it visible and loads the stored value, and save writes
 * the checked state back. switchButtonBox is assigned only in bindViews, so save must come after
 * bindViews, otherwise it dereferences null.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.Server;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

public final class SwitchMouseButtonsParameter extends ServerParameter
{
    private Server server;
    
    public SwitchMouseButtonsParameter(Server server)
    {
        this.server = server;
    }
    private CheckBox switchButtonBox;
    @Override
    public final void bindViews(ServerParametersActivity activity, View view)
    {
        this.switchButtonBox = (CheckBox)view.findViewById(R.id.switch_left_right_mouse_buttons);
        this.switchButtonBox.setVisibility(View.VISIBLE);
        this.switchButtonBox.setChecked(this.server.mSwitchLeftRightMouseButtons);
    }
    @Override
    public final void save(ServerParametersActivity activity)
    {
        this.server.mSwitchLeftRightMouseButtons = this.switchButtonBox.isChecked();
    }
}
