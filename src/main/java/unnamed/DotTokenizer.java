/*
 * Hands out the dot-separated pieces of a string one per call, then null; position marks the next
 * piece's start and -1 means done, so "a..b" yields "a", "", "b".
 */
package unnamed;

public final class DotTokenizer {

	private String text;
	int position;

	public DotTokenizer(String string) {
		text = string;
		position = 0;
	}
	public final String nextToken() {
		int lastPosition;
		String nextToken;
		if (position == -1) {
			nextToken = null;
		} else {
			lastPosition = text.indexOf('.', position);
			if (lastPosition == -1) {
				nextToken = text.substring(position);
				position = -1;
			} else {
				nextToken = text.substring(position, lastPosition);
				position = lastPosition + 1;
			}
		}
		return nextToken;
	}
}
