/*
 * Contract for listing channel ids, creating and checking channels, and sending a header on a
 * channel.
 */
package unnamed;

import java.util.HashSet;

public interface VirtualChannelStore
{
    HashSet getChannelIds();

    AudioTrackSink createChannel(int nameId, int priority, int flags, int serverChannelId);

    boolean isOpen(int nameId, int priority, int flags);

    FrameCallback send(int nameId, int priority, byte[] header);
}
