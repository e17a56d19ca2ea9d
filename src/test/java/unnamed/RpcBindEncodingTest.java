package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenreto.rpc.RpcException;

import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

/** The DCE/RPC bind pieces the gateway's TSProxy connection sends and reads (MS-RPCE 2.2.2). */
public class RpcBindEncodingTest {
    private static final String NDR = "045d888aeb1cc9119fe808002b104860" + "02000000";

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static RpcBuffer littleEndian(byte[] data) {
        RpcBuffer buffer = new RpcBuffer(data);
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer;
    }

    @Test
    public void presentationContextOffersTsProxyOverNdr() {
        RpcBuffer buffer = new RpcBuffer(128, 128);
        buffer.buffer.order(ByteOrder.LITTLE_ENDIAN);
        SectionTable table = new SectionTable();
        table.sections = new SectionBlock[] {
                new SectionBlock(new GuidFlags(UUID.fromString("44e265dd-7daf-42cd-8560-3cdb6e7a2729"), 1, 3)) };
        table.write(buffer);
        // p_cont_list: one element, context id 0, one transfer syntax; TSProxy v1.3, then NDR v2
        byte[] expected = hex("01000000" + "00000100" + "dd65e244af7dcd4285603cdb6e7a2729" + "01000300" + NDR);
        assertArrayEquals(expected, Arrays.copyOf(buffer.buffer.array(), buffer.buffer.position()));
    }

    @Test
    public void bindAckResultListReadsEachContextResult() {
        // two results: acceptance with NDR, then provider rejection for reason 2
        ChannelList list = new ChannelList();
        RpcBuffer buffer = littleEndian(hex("02000000" + "00000000" + NDR + "02000200" + "00".repeat(20) + "ff"));
        list.read(buffer);
        assertEquals(2, list.contexts.length);
        assertEquals(0, list.contexts[0].type);
        assertEquals(2, list.contexts[1].type);
        assertEquals(2, list.contexts[1].length);
        assertEquals(52, buffer.buffer.position());
    }

    @Test
    public void headerReadRejectsOtherProtocolVersionsAndFormats() throws RpcException {
        RpcHeader header = new RpcHeader();
        header.read(littleEndian(hex("05000c03" + "10000000" + "3800" + "1000" + "02000000")));
        assertEquals(12, header.packetType);
        assertEquals(3, header.packetFlags);
        for (String bad : new String[] { "04000c0310000000", "05010c0310000000", "05000c0300000000" }) {
            try {
                new RpcHeader().read(littleEndian(hex(bad + "380010000200000000")));
                fail(bad);
            } catch (RpcException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported"));
            }
        }
    }
}
