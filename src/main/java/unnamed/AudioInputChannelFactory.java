/*
 * Describes the channel named AUDIO_INPUT; each createContext call builds a new AudioInputDynVc
 * around the factory given at construction.
 */
package unnamed;

public final class AudioInputChannelFactory extends ChannelDescriptor
{
    private final ChannelHandler.ChannelFactory factory;

    public AudioInputChannelFactory(ChannelHandler.ChannelFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public final String getName()
    {
        return "AUDIO_INPUT";
    }

    @Override
    public final TaggedValue2 createContext()
    {
        return new AudioInputDynVc(factory);
    }
}
