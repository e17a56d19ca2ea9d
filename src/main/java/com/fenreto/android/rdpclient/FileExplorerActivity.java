/*
 * Lets the user browse the device's folders, starting at "/", and returns the chosen file to the
 * caller. The caller can pass a regular expression as a filter. Each listing rebuilds two parallel
 * lists, the labels shown and the full paths, whose indexes match the list positions. Clicking a
 * folder lists it again. Clicking a file finishes the activity with that File as a result. The
 * back key moves up one folder until the root is reached.
 */
package com.fenreto.android.rdpclient;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.FileComparator;

public class FileExplorerActivity extends ListActivity {
    private TextView pathView;
    private String   currentPath;
    /**
     * When null, every file is listed. Otherwise a file is listed only if its whole name matches
     * this pattern under String.matches: ".*\\.pem" accepts "a.pem" but not "a.pem.bak".
     */
    private String   fileFilter;

    private ArrayList displayNames = null;
    private ArrayList filePaths = null;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        fileFilter = getIntent().getStringExtra("com.fenreto.android.rdpclient.file_filter");

        setContentView(R.layout.file_explorer_view);
        this.pathView = (TextView) findViewById(R.id.path);
        this.listDirectory("/");
    }

    private void listDirectory(String path) {
        // display the current path at the top
        currentPath = path;
        pathView.setText(path);

        // get a listing of existing files and directories
        File file = new File(path);
        // listFiles returns null for an unreadable or non-directory path, which then lists as
        // empty rather than failing.
        File[] listed = file.listFiles();
        List dirs = (listed == null) ? new ArrayList() : Arrays.asList(listed);
        Collections.sort(dirs, new FileComparator(this));

        // make two separate lists - one for the names and one for their paths
        displayNames = new ArrayList();
        filePaths = new ArrayList();

        // add the root directory and move up one directory
        if (!path.equals("/"))
        {
            displayNames.add("/");
            filePaths.add("/");

            displayNames.add("../");
            filePaths.add(file.getParent());
        }

        // Two passes over the sorted list put all folders before all files, while each group keeps
        // the FileComparator order.
        for (Iterator i = dirs.iterator(); i.hasNext();)
        {
            File temp = (File) i.next();
            if (temp.isDirectory())
            {
                filePaths.add(temp.getPath());
                displayNames.add(temp.getName() + "/");
            }
        }

        for (Iterator i = dirs.iterator(); i.hasNext();)
        {
            File temp = (File) i.next();
            if (!temp.isDirectory())
            {
            	String name = temp.getName();

            	if(null == fileFilter || name.matches(fileFilter))
            	{
	                filePaths.add(temp.getPath());
	                displayNames.add(name);
            	}
            }
        }

        setListAdapter(new ArrayAdapter<String>(this, R.layout.file_explorer_item, displayNames));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)    {
        // The position indexes filePaths directly, which holds because both lists are appended in
        // lockstep.
        File file = new File((String) filePaths.get(position));

        if (file.isDirectory())
        {
            if (file.canRead()) {
                listDirectory((String) filePaths.get(position));
            } else {
                new AlertDialog.Builder(this)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.acess_denied_file_explorer_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        else
        {
        	Intent intent = new Intent();
			Bundle extras = new Bundle();
			// The File goes back as a Serializable extra under the same key the caller reads, with
			// RESULT_OK.
			extras.putSerializable("com.fenreto.android.rdpclient.file", file);
			intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // get the parent (move up one directory)
                File file = new File(currentPath);
                String parent = file.getParent();
                // getParent is null only at "/". The key then falls through to super, so back
                // leaves the activity from the root. From "/sdcard/Download" back lists "/sdcard".
                if (parent != null) {
                    listDirectory(parent);
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }
}
