/*
 * Relays every checked-state change of a compound button to the rail parameter, which then
 * recomputes which shell fields are enabled; the new checked value itself is not used.
 */
package unnamed;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private RailParameter parameter;

    CheckedChangeListener(RailParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.parameter.updateShellFieldsEnabled();
    }

}
