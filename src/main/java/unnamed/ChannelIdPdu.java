/*
 * Capability set whose size method always reports 17232.
 */
package unnamed;

public final class ChannelIdPdu extends CapabilitySets {
    @Override
    public final int size() {
        return 17232;
    }
}
