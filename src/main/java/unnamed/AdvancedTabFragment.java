/*
 * Inflates the advanced tab layout and, once the host activity exists, binds every parameter in
 * the activity's advanced list to that view. onCreateView must have run so getView returns the
 * layout that bindViews searches, and each parameter is marked initialized only after its binding.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenreto.android.rdpclient.R;
import com.fenreto.android.rdpclient.ServerParameter;
import com.fenreto.android.rdpclient.ServerParametersActivity;

import java.util.ArrayList;

public class AdvancedTabFragment extends Fragment
{
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
        return inflater.inflate(R.layout.server_parameters_advanced_tab, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		ServerParametersActivity activity =
			(ServerParametersActivity)getActivity();
		
		ParameterTabs params = activity.parameterTabs;
		
		View view = getView();
		
		for (ServerParameter p : (ArrayList<ServerParameter>) params.advancedTabParms)
		{
			p.activity = activity;
			// Index 1 marks the advanced tab; GeneralTabFragment stamps 0 on its own list.
			p.tabIndex = 1;
			p.bindViews(activity, view);
			p.initialized = true;
		}
		
		super.onActivityCreated(savedInstanceState);
	}
}
