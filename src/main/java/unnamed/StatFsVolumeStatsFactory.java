/*
 * Creates a StatFsVolumeStatsSource for the inherited name field, which the superclass sets from
 * the local and redirected names.
 */
package unnamed;

/** Factory for creating {@link StatFsVolumeStatsSource}s. */
public final class StatFsVolumeStatsFactory extends NullTerminatedAsciiString {
    public StatFsVolumeStatsFactory(String localName, String redirectedName) {
        super(localName, redirectedName);
    }

    @Override
    public final StatFsVolumeStatsSource createHandler() {
        return new StatFsVolumeStatsSource(name);
    }
}
