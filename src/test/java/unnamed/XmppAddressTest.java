package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

import org.junit.Test;

/** The EzConnect XMPP server setting: host, optional port, 5222 by default. */
public class XmppAddressTest {
    @Test
    public void parsesHostAndPortWithDefault() throws RdplibException {
        XmppAddress address = new XmppAddress("xmpp.example.org");
        assertEquals("xmpp.example.org", address.host);
        assertEquals(5222, address.port);
        assertEquals("xmpp.example.org", address.toString());

        address = new XmppAddress("localhost:5223");
        assertEquals("localhost", address.host);
        assertEquals(5223, address.port);
        assertEquals("localhost:5223", address.toString());
        // only the default port is probed and may fall back to 443
        P2pProvider.probeXmppPort(address);
        assertEquals(5223, address.port);
    }

    @Test
    public void rejectsBadHostOrPort() {
        for (String bad : new String[] { "bad host", "host:65536", "host:99999999999", "host:" }) {
            try {
                new XmppAddress(bad);
                fail(bad);
            } catch (RdplibException e) {
                // expected
            }
        }
    }
}
