/*
 * Action-bar navigation handler that shows the fragment stored with the chosen item in the
 * activity's content area.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.fenreto.android.rdpclient.CentralActivity;

import java.util.ArrayList;
import java.util.Map;

public final class NavigationItemListener implements ActionBar.OnNavigationListener {
    private CentralActivity activity;
    private ArrayList items;

    public NavigationItemListener(CentralActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final boolean onNavigationItemSelected(int position, long id) {
        // Each item must be a Map holding its Fragment under the key "fragment", and position
        // indexes items directly.
        Map item = (Map)items.get(position);
        Fragment fragment = (Fragment)item.get("fragment");
        Fragment currentFragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Replaces only when nothing is shown or the shown fragment has another class, so
        // reselecting the current kind keeps the existing instance. The class name is used as the
        // tag.
        if ((currentFragment == null) || (!currentFragment.getClass().equals(fragment.getClass()))) {
            FragmentTransaction fts = activity.getFragmentManager().beginTransaction();
            fts.replace(android.R.id.content, fragment, fragment.getClass().getName());
            fts.commit();
        }
        return true;
    }
}
