/*
 * Serves the Android clipboard text as item 13. getIds lists 13 only while the clipboard has text,
 * getItem wraps that text, and remove overwrites the clipboard with the given text.
 */
package unnamed;

import android.text.ClipboardManager;

import java.util.ArrayList;

/**
 * 
 * Exposes the text of the Android clipboard as an item with id 13.
 *
 */
public final class ClipboardAccess extends ItemCollection {

	private final ClipboardManager clipboard;

	public ClipboardAccess(ClipboardManager clipboard) {
		super();
		this.clipboard = clipboard;
	}

	@Override
	public final ArrayList<Integer> getIds() {

		ArrayList<Integer> ids = new ArrayList<Integer>();

		if (clipboard.hasText()) {
			ids.add(Integer.valueOf(13));
		}

		return ids;

	}

	@Override
	public final Utf16String getItem(int id) {

		Utf16String result;

		// Any id other than 13, an empty clipboard or null text all give null.
		switch (id) {
		case 13:
			if (clipboard.hasText()) {
				CharSequence text = clipboard.getText();
				if (text != null) {
					result = new Utf16String(text);
				} else {
					result = null;
				}
			} else {
				result = null;
			}
			break;
		default:
			result = null;
		}

		return result;

	}

	@Override
	public final Utf16String getItems(ArrayList ids) {

		Utf16String result;

		// The list is treated as ShapeBlocks, and the first block with shapeId 13 yields an empty
		// Utf16String; otherwise the result is null.
		for (ShapeBlock block : (ArrayList<ShapeBlock>) ids) {
			if (block.shapeId == 13) {
				result = new Utf16String();
				return result;
			}
		}

		result = null;
		return result;

	}

	@Override
	public final void remove(Utf16String data) {
		clipboard.setText(data.text);
	}

}
