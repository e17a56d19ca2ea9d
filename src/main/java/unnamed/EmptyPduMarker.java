/*
 * An empty final type whose only content is its name.
 */
package unnamed;

public final class EmptyPduMarker {}
