/*
 * Dialog click listener that calls App.clearUncaughtFlag on its App, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.App;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    private App app;

    DialogClickListener2(App app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App.clearUncaughtFlag(app);
    }
}
