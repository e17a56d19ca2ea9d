/*
 * Accepts a name only when String.matches finds the whole name matching the stored pattern. The
 * directory and owner are not consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter {
	private LocalFileSystemDevice owner;
	private String pattern;

	RegexFilenameFilter(LocalFileSystemDevice owner, String pattern) {
		this.owner = owner;
		this.pattern = pattern;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return name.matches(this.pattern);
	}
}
