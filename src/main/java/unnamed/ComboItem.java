/*
 * A value paired with its display label.
 */
package unnamed;

import android.widget.Spinner;

public class ComboItem {
    public Integer value;

    public String label;

    /**
     * Selects the first item whose value equals the argument, with animation; if none matches, the
     * selection stays as it was. Every spinner item must be a ComboItem or the cast fails.
     */
    public static void selectValue(Spinner spinner, Integer value) {
        int count = spinner.getCount();
        for (int i = 0; i < count; ++i) {
            ComboItem item = (ComboItem) spinner.getItemAtPosition(i);
            if (item.value.equals(value)) {
                spinner.setSelection(i, true);
                return;
            }
        }
    }

    public ComboItem(Integer value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
