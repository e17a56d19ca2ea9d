/*
 * Final subclass of FormatList that adds no members of its own.
 */
package unnamed;

public final class DefaultSession extends FormatList {}
