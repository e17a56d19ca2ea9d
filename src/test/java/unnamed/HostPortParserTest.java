package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HostPortParserTest {
    @Test
    public void splitsHostAndPort() {
        String[] host = new String[1];
        int[] port = new int[1];
        assertEquals(0, HostPortParser.parseHostPort(" server.example:3390 ", host, port));
        assertEquals("server.example", host[0]);
        assertEquals(3390, port[0]);

        assertEquals(0, HostPortParser.parseHostPort("[::1]:3389", host, port));
        assertEquals("[::1]", host[0]);
        assertEquals(3389, port[0]);

        assertEquals(0, HostPortParser.parseHostPort("server", host, port));
        assertEquals(-1, port[0]);
    }

    @Test
    public void rejectsBadInput() {
        String[] host = { "kept" };
        int[] port = { 7 };
        assertEquals(1, HostPortParser.parseHostPort("  ", host, port));
        assertEquals(2, HostPortParser.parseHostPort("::1", host, port));
        assertEquals(3, HostPortParser.parseHostPort("server:0", host, port));
        assertEquals(3, HostPortParser.parseHostPort("server:65536", host, port));
        assertEquals(3, HostPortParser.parseHostPort("server:99999999999", host, port));
        assertEquals("kept", host[0]);
        assertEquals(7, port[0]);
    }
}
