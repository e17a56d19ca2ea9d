package unnamed;

import android.content.DialogInterface;

/** Click listener for {@link DeleteServerDialog} that calls its {@link DeleteServerDialog.DeleteListener}. */
final class DialogActionClickListener implements DialogInterface.OnClickListener {
    private DeleteServerDialog outer;
    private DeleteServerDialog.DeleteListener action;

    /** @param action the listener to call when the button is clicked */
    DialogActionClickListener(DeleteServerDialog outer, DeleteServerDialog.DeleteListener action) {
        this.outer = outer;
        this.action = action;
    }

    /**
     * Every button this listener is attached to confirms the delete; dialog and which are ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        action.onConfirmDelete();
    }
}
