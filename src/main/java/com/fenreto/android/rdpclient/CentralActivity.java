/*
 * Shows a drop-down in the action bar with two entries, the server list under the servers title
 * and a Fragment2 screen under the gateways title. onCreate builds the drop-down entries. The save
 * and restore callbacks keep the chosen entry across recreation. The back key clears the cached
 * master key before normal back handling runs.
 */
package com.fenreto.android.rdpclient;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppVersion;
import unnamed.Fragment2;
import unnamed.NavigationItemListener;
import unnamed.ServerListFragment;
import unnamed.SessionListener;

public class CentralActivity extends Activity implements SessionListener {

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Volume keys control the music audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // List mode turns the action bar into a drop-down, and the title is hidden so the
        // drop-down takes its place.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        FragmentManager fm = getFragmentManager();
        // Each fragment is first looked up by its class-name tag, and a new instance is created
        // only when none is found.
        ServerListFragment serverListFragment = (ServerListFragment)fm.findFragmentByTag(ServerListFragment.class.getName());
        if(null == serverListFragment)
            serverListFragment = (ServerListFragment)ServerListFragment.instantiate(this, ServerListFragment.class.getName());

        Fragment2 gatewayListFragment = (Fragment2)fm.findFragmentByTag(Fragment2.class.getName());
        if(null == gatewayListFragment)
            gatewayListFragment = (Fragment2)Fragment2.instantiate(this, Fragment2.class.getName());

        // Each entry maps "title" to the text the SimpleAdapter shows and "fragment" to its
        // screen. Insertion order sets the positions: servers at 0, gateways at 1.
        final ArrayList<Map<String, Object>> items = new ArrayList();

        Map<String, Object> itemRdp = new HashMap();
        itemRdp.put("title", getString(R.string.servers_fragment_title));
        itemRdp.put("fragment", serverListFragment);
        items.add(itemRdp);

        Map<String, Object> itemGw = new HashMap();
        itemGw.put("title", getString(R.string.gateways_fragment_title));
        itemGw.put("fragment", gatewayListFragment);
        items.add(itemGw);

        actionBar.setListNavigationCallbacks(
                new SimpleAdapter(
                        actionBar.getThemedContext(),
                        items,
                        android.R.layout.simple_spinner_dropdown_item,
                        new String[]{"title"},
                        new int[]{android.R.id.text1}
                ),
                new NavigationItemListener(this, items)
        );
    }

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    ActionBar actionBar = getActionBar();

    // Saves the drop-down position, 0 or 1, so onRestoreInstanceState can select it again.
    outState.putInt("selected_navigation_item", actionBar.getSelectedNavigationIndex());
}

@Override
public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Android calls this after onCreate has installed the navigation adapter, so the saved index
    // refers to the same two entries.
    if(savedInstanceState.containsKey("selected_navigation_item")) {
        ActionBar actionBar = getActionBar();
        actionBar.setSelectedNavigationItem(savedInstanceState.getInt("selected_navigation_item"));
    }
}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back stamps lastAuthTime with the current time and drops masterKey. Nothing
                // returns here, so super still receives the key and the default back action still
                // runs.
                App app = App.getApp(this);
                app.lastAuthTime = System.currentTimeMillis();
                app.masterKey = null;
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override public final void showHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(this, HelpActivity.class.getName());
        startActivity(intent);
    }

    @Override public final void showAbout() {
        AppVersion.showAboutDialog(this);
    }
}
