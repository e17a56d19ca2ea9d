/*
 * Contract for a capability that a subclass reads from a ReceivingBuffer, using an int array
 * passed along with it, and applies to an RdpLayer session.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

public abstract class BaseCapability
{

    public abstract void readFrom(final ReceivingBuffer buffer, final int[] index);

    public abstract void applyTo(final RdpLayer session) throws RdplibException;
}
