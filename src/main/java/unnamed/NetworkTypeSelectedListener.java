/*
 * Runs when a network type is picked in ConnectionOptionsParameter's spinner and overwrites all
 * eight checkboxes with a preset for that type. Manual changes to the checkboxes last only until
 * the next selection. The type is read from the spinner's selected ComboItem, not from the
 * position argument. Type 1 checks everything. Types 2, 3 and 4 check everything except theming.
 * Type 5 enables compression only. Type 6 clears every box.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

final class NetworkTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	private ConnectionOptionsParameter owner;

    NetworkTypeSelectedListener(ConnectionOptionsParameter param) {
        this.owner = param;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapter, View button, int selected, long l) {
        // The selected item is read through the owner's spinner, so the adapter and position
        // arguments are not used.
        final Object value = owner.networkTypeSpinner.getSelectedItem();
        final Integer type = (Integer) ((ComboItem)value).value;
        // Case values match the integers given to the ComboItems in
        // ConnectionOptionsParameter.bindViews. A value with no case leaves every checkbox as it
        // was.
        switch (type) {
            // Type 1 preset: compression is on and all seven visual features are marked disabled.
            case 1: {
                owner.enableCompression.setChecked(true);
                owner.disableCursorShadow.setChecked(true);
                owner.disableCursorBlinking.setChecked(true);
                owner.disableFullWindowDrag.setChecked(true);
                owner.disableMenuAnimations.setChecked(true);
                owner.disableTheming.setChecked(true);
                owner.disableWallpaper.setChecked(true);
                owner.disableFontSmoothing.setChecked(true);
                break;
            }
            // Types 2, 3 and 4 use the same preset: like type 1, except theming is left enabled.
            case 2: {
                owner.enableCompression.setChecked(true);
                owner.disableCursorShadow.setChecked(true);
                owner.disableCursorBlinking.setChecked(true);
                owner.disableFullWindowDrag.setChecked(true);
                owner.disableMenuAnimations.setChecked(true);
                owner.disableTheming.setChecked(false);
                owner.disableWallpaper.setChecked(true);
                owner.disableFontSmoothing.setChecked(true);
                break;
            }
            case 3: {
                owner.enableCompression.setChecked(true);
                owner.disableCursorShadow.setChecked(true);
                owner.disableCursorBlinking.setChecked(true);
                owner.disableFullWindowDrag.setChecked(true);
                owner.disableMenuAnimations.setChecked(true);
                owner.disableTheming.setChecked(false);
                owner.disableWallpaper.setChecked(true);
                owner.disableFontSmoothing.setChecked(true);
                break;
            }
            case 4: {
                owner.enableCompression.setChecked(true);
                owner.disableCursorShadow.setChecked(true);
                owner.disableCursorBlinking.setChecked(true);
                owner.disableFullWindowDrag.setChecked(true);
                owner.disableMenuAnimations.setChecked(true);
                owner.disableTheming.setChecked(false);
                owner.disableWallpaper.setChecked(true);
                owner.disableFontSmoothing.setChecked(true);
                break;
            }
            // Type 5 preset: compression stays on, but no visual feature is disabled.
            case 5: {
                owner.enableCompression.setChecked(true);
                owner.disableCursorShadow.setChecked(false);
                owner.disableCursorBlinking.setChecked(false);
                owner.disableFullWindowDrag.setChecked(false);
                owner.disableMenuAnimations.setChecked(false);
                owner.disableTheming.setChecked(false);
                owner.disableWallpaper.setChecked(false);
                owner.disableFontSmoothing.setChecked(false);
                break;
            }
            // Type 6 preset: every box is cleared, so compression is off and nothing is disabled.
            case 6: {
                owner.enableCompression.setChecked(false);
                owner.disableCursorShadow.setChecked(false);
                owner.disableCursorBlinking.setChecked(false);
                owner.disableFullWindowDrag.setChecked(false);
                owner.disableMenuAnimations.setChecked(false);
                owner.disableTheming.setChecked(false);
                owner.disableWallpaper.setChecked(false);
                owner.disableFontSmoothing.setChecked(false);
                break;
            }
            case 7: {
                owner.enableCompression.setChecked(true);
                owner.disableCursorShadow.setChecked(true);
                owner.disableCursorBlinking.setChecked(true);
                owner.disableFullWindowDrag.setChecked(true);
                owner.disableMenuAnimations.setChecked(true);
                owner.disableTheming.setChecked(true);
                owner.disableWallpaper.setChecked(true);
                owner.disableFontSmoothing.setChecked(true);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> var1) {
        throw new RuntimeException();
    }
}
