package unnamed;

/**
 * The factory interface for creating the RDP channels.
 */
public interface ChannelFactory {
    /**
     * Creates an instance of the channel.
     * @param engine The RDP client engine.
     * @return The created RDP channel instance.
     */
    RdpChannel createChannel(RdpClientEngine2 engine);
}
