package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenreto.rpc.RpcException;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/**
 * NDR of the TSProxy calls as TsgTransportLayer makes them (MS-TSGU 3.2.6): TsProxyCreateTunnel's
 * request and reply, then TsProxyCreateChannel on the tunnel context the reply gave.
 */
public class TsProxyCallEncodingTest {
    /** Hex of the expected bytes; "pppppppp" marks a non-null NDR pointer referent. */
    private static void assertNdr(String expected, RpcBuffer buffer) {
        byte[] actual = Arrays.copyOf(buffer.buffer.array(), buffer.buffer.position());
        expected = expected.replace(" ", "");
        assertEquals(expected.length() / 2, actual.length);
        for (int i = 0; i < actual.length; i++) {
            String e = expected.substring(2 * i, 2 * i + 2);
            if (e.equals("pp")) {
                if (i % 4 == 0) {
                    assertNotEquals("pointer at " + i, 0, buffer.buffer.getInt(i));
                }
            } else {
                assertEquals("byte " + i, Integer.parseInt(e, 16), actual[i] & 0xFF);
            }
        }
    }

    private static RpcBuffer littleEndian(String hex) {
        hex = hex.replace(" ", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        RpcBuffer buffer = new RpcBuffer(b);
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    private static final String CONTEXT = "00000000 11223344 5566 7788 99aabbccddeeff00";

    /** TSG_PACKET with a QUARENC_RESPONSE, its VERSIONCAPS at the given version, then the tunnel. */
    private static String createTunnelReply(String version) {
        return "00000200 52450000 52450000 04000200" // ptr, packetId and switch 0x4552, ptr
                + "00000000 00000000 00000000" // flags, certChainLen, certChainData null
                + "0102030405060708090a0b0c0d0e0f10 08000200" // nonce, versionCaps ptr
                + "52544356 0c000200 01000000 " + version + " 0000 0000" // header, caps ptr, 1 cap
                + "01000000 01000000 01000000 01000000" // conformance 1, NAP, switch, flags
                + CONTEXT + "2a000000 00000000"; // tunnel context, tunnel id 42, status
    }

    @Test
    public void createTunnelThenCreateChannelOnTheReturnedContext() throws RpcException {
        TsProxyClient.TsgCapability[] caps = { new TsProxyClient.TsgCapability() };
        caps[0].capabilityType = 1;
        caps[0].capability = new TsProxyClient.NapCapability();
        caps[0].capability.napFlags = 1;
        TsProxyClient.ContextHandle tunnel = new TsProxyClient.ContextHandle();
        int[] tunnelId = new int[1];
        TsProxyClient.CreateTunnelCall createTunnel = new TsProxyClient.CreateTunnelCall(caps, tunnel, tunnelId);
        assertEquals(1, createTunnel.getIndex());
        RpcBuffer request = littleEndian("");
        createTunnel.write(request);
        // packetId and switch TSG_PACKET_TYPE_VERSIONCAPS (0x5643), pointer; TSG_PACKET_HEADER
        // (TS_GATEWAY_TRANSPORT 0x5452, VERSIONCAPS), tsgCaps pointer, numCapabilities 1, version
        // 1.1, quarantineCapabilities 0, padding; conformance 1, TSG_CAPABILITY_TYPE_NAP, switch, flags
        assertNdr("43560000 43560000 pppppppp 52544356 pppppppp 01000000 0100 0100 0000 0000"
                + "01000000 01000000 01000000 01000000", request);

        createTunnel.read(littleEndian(createTunnelReply("0100 0100")));
        assertEquals(42, tunnelId[0]);
        assertEquals(0, createTunnel.index);

        TsProxyClient.ContextHandle channel = new TsProxyClient.ContextHandle();
        int[] channelId = new int[1];
        TsProxyClient.MakeTunnelCall createChannel = new TsProxyClient.MakeTunnelCall(tunnel, new String[] { "host1" },
                new String[0], 3389, channel, channelId);
        assertEquals(4, createChannel.getIndex());
        request = littleEndian("");
        createChannel.write(request);
        // tunnel context; TSENDPOINTINFO: resourceName pointer, 1 name, no alternate names,
        // Port = protocol 3 | 3389 << 16; the names: conformance 1, element pointer, then the
        // conformant varying string "host1" with its terminator
        assertNdr(CONTEXT + "pppppppp 01000000 00000000 0000 0000 03003d0d"
                + "01000000 pppppppp 06000000 00000000 06000000 68006f00730074003100 0000", request);

        createChannel.read(littleEndian("00000000 aabbccdd 0000 0000 0000000000000000 07000000 00000000"));
        assertEquals(7, channelId[0]);
        assertEquals(0, createChannel.index);
    }

    @Test
    public void createTunnelReplyOfAnotherVersionOrPacketIsRejected() {
        for (String reply : new String[] { createTunnelReply("0100 0200"),
                createTunnelReply("0100 0100").replaceFirst("52450000", "52500000") }) {
            try {
                new TsProxyClient.CreateTunnelCall(null, new TsProxyClient.ContextHandle(), new int[1]).read(littleEndian(reply));
                fail(reply);
            } catch (RpcException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported version") || e.getMessage().startsWith("Incorrect packet id"));
            }
        }
    }
}
