/*
 * Dialog cancel listener that calls App.clearUncaughtFlag on the App it was built with.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenreto.android.rdpclient.App;

public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    private App app;

    DialogCancelListener2(App app) {
        this.app = app;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        App.clearUncaughtFlag(app);
    }
}
