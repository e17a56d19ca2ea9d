/*
 * Creates Options contexts for the input dynamic virtual channel and lets them be reached
 * together. Every context gets the same registry, the same activity holder and channel id 10.
 * ChannelRegistry keeps a set of contexts, and sendPointers sends one table of pointer entries to
 * each context that is not closed.
 */
package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

import java.util.HashSet;

/**
 * Channel factory for the input channel.
 */
public final class InputChannelFactory
        extends ChannelDescriptor
{
    private ChannelRegistry registry;
    private ActivityHolder holder;
    private int channelId;

    /**
     * Initializes a new instance of <see cref="InputChannelFactory"/>.
     *
     * @param registry The registry to use.
     * @param holder   The activity holder to use.
     */
    public InputChannelFactory(ChannelRegistry registry, ActivityHolder holder)
    {
        this.registry = registry;
        this.channelId = 10;
        this.holder = holder;
    }

    @Override
    public final String getName()
    {
        return "Microsoft::Windows::RDS::Input";
    }

    @Override
    public final TaggedValue2 createContext()
    {
        return new Options(registry, channelId, holder);
    }

    public static final class ActivityHolder
    {
        /**
         * Initializes a new instance of <see cref="ActivityHolder"/>.
         *
         * @param activity The activity instance to use.
         */
        public ActivityHolder(SessionActivity activity)
        {
            this.activity = activity;
        }

        public SessionActivity activity;
    }

    public static final class ChannelRegistry
    {
        /**
         * Raw set of Options contexts; both sendPointers here and Options.reset lock on the set
         * itself before touching it.
         */
        HashSet channels;

        public ChannelRegistry()
        {
            channels = new HashSet();
        }

        public final void sendPointers(TaggedItems[] entries, int numEntries)
        {
            synchronized (channels)
            {
                // Iterating under the set's lock keeps a concurrent reset from removing a context
                // mid-iteration.
                for (Object obj : channels)
                {
                    Options options = (Options) obj;

                    try
                    {
                        if (!options.closed)
                        {
                            // Each context gets its own EntryTable over the same entries array,
                            // with count set to numEntries.
                            EntryTable table = new EntryTable();
                            table.entries = entries;
                            table.count = numEntries;

                            options.send(table);
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failure on one context is printed and the loop goes on, so one failing
                        // channel does not stop delivery to the others.
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }
    }
}
