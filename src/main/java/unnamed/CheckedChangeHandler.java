/*
 * Checkbox listener that passes each new checked state to EzConnectFragment.setCredentialsVisible
 * for the owning fragment.
 */
package unnamed;

import android.widget.CompoundButton;

final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
  private EzConnectFragment owner;

  CheckedChangeHandler(EzConnectFragment fragment) {
    owner = fragment;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    EzConnectFragment.setCredentialsVisible(owner, checked);
  }
}
