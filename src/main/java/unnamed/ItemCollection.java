/*
 * Abstract store of Utf16String items addressed by integer ids, with lookup of one or several
 * items and removal. session links it to a clipboard channel through ItemHolder.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ItemCollection {

	public ItemHolder session;

	public abstract ArrayList<Integer> getIds();

	public abstract Utf16String getItem(int id);

	public abstract void remove(Utf16String item);

	public abstract Utf16String getItems(ArrayList ids);

	public static final class ItemHolder {
		public ClipboardChannel channel;

		ItemHolder(ClipboardChannel channel) {
			this.channel = channel;
		}
	}
}
