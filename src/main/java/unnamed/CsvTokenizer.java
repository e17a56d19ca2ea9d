/*
 * Splits a string into tokens on a delimiter, one token per nextToken call. Double quotes group
 * text, and a backslash outside quotes makes the next character literal. position is the only
 * state carried between calls: it stops on each delimiter and ends at input.length, after which
 * null is returned. Inside quotes or after an escape, a '+' (unless it is the delimiter) and a '#'
 * that follows '=' get a backslash put before them.
 */
package unnamed;

public final class CsvTokenizer {
	
	private StringBuffer buffer = new StringBuffer();
	String input;
	/**
	 * Index of the last character consumed; it starts at -1 so that the pre-increment begins at 0.
	 */
	int position;
	private char delimiter;

	public CsvTokenizer(String input, char delimiter) {
		this.input = input;
		this.position = -1;
		this.delimiter = delimiter;
	}
	
	public CsvTokenizer(String input) {
		this(input, ',');
	}

	/**
	 * Returns the next trimmed token, or null when the input is exhausted.
	 */
	public final String nextToken()
    {
        // Reached only after the last token. An input ending in a delimiter first yields an empty
        // token, so "a," gives "a", then "", then null.
        if (position == input.length())
            return null;

        char ch;
        boolean inQuotes = false;
        boolean escaped;
        escaped = false;
        // The shared builder is cleared so no text from the previous token remains.
        buffer.setLength(0);
        for (++position; position != input.length(); ++position)
        {
            ch = input.charAt(position);

            // Unescaped quotes only toggle quoting and are dropped; an escaped quote is kept.
            if (ch == '\"')
            {
                if (escaped)
                    buffer.append(ch);
                else if (!inQuotes)
                    inQuotes = true;
                else
                    inQuotes = false;

                escaped = false;
            }
            else
            {
                if (escaped || inQuotes)
                {
                    // Example: x="1+2" becomes x=1\+2, and "a=#" becomes a=\#.
                    if (ch == '#')
                    {
                        if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '=')
                            buffer.append('\\');
                    }
                    else if (ch == '+' && delimiter != '+')
                        buffer.append('\\');
                    buffer.append(ch);
                    escaped = false;
                }
                else
                {
                    // Outside quotes a backslash is dropped and makes the next character literal,
                    // so \, keeps a comma inside the token.
                    if (ch == '\\')
                        escaped = true;
                    else if (ch == delimiter)
                        break;
                    else
                        buffer.append(ch);
                }
            }
        }
        // Trimming also strips spaces that were inside quotes at either end of the token.
        return buffer.toString().trim();
    }
}
