/*
 * Base for Spinner items identified by id, with a helper that selects the matching item.
 */
package unnamed;

import android.widget.Spinner;

public abstract class SelectableItem
{
  public static void selectById(final Spinner spinner, final long id)
  {
    final int count = spinner.getCount();

    // The first match wins, and every item must be a SelectableItem or the cast fails; no match
    // logs the id and throws.
    for (int i = 0; i < count; ++i)
      if (((SelectableItem) spinner.getItemAtPosition(i)).getId() == id) {
        spinner.setSelection(i, true);

        return;
      }

    System.err.println("Gateway id=" + id + " not found.");
    throw new RuntimeException();
  }

  public abstract long getId();

  public abstract void activate();
}
