/*
 * Dialog button handler that forwards a click to the gateway target's onConfirm callback,
 * whichever button was pressed; the owner fragment is stored but not used in onClick.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private DeleteGatewayDialogFragment owner;
    private DeleteGatewayDialogFragment.GatewayTarget callback;

    ConfirmClickListener(DeleteGatewayDialogFragment owner, DeleteGatewayDialogFragment.GatewayTarget callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        callback.onConfirm();
    }
}
