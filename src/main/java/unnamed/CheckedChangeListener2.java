/*
 * Checkbox listener that enables the parent fragment's password fields when the box is checked and
 * disables them when it is unchecked.
 */
package unnamed;

import android.widget.CompoundButton;

final class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {

    private MasterPasswordFragment parent;

    CheckedChangeListener2(MasterPasswordFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        parent.setPasswordFieldsEnabled(value);
    }
}
