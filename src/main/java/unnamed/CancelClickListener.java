/*
 * Click handler that finishes the activity hosting the given EzConnectFragment, closing that
 * screen.
 */
package unnamed;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
  private EzConnectFragment owner;

  CancelClickListener(EzConnectFragment fragment) {
    this.owner = fragment;
  }

  @Override
  public final void onClick(View view) {
    this.owner.getActivity().finish();
  }
}
