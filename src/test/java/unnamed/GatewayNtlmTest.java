package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenreto.rdplib.NetworkAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The gateway transport's NTLM over HTTPS as a session opens it (TsgTransportLayer with the
 * gateway address, domain, user and password in the order TransportFactory passes them), against
 * a loopback TLS server that answers the IN channel's RPC_IN_DATA with an NTLM challenge
 * (MS-NLMP 2.2.1) and refuses the OUT channel.
 */
@RunWith(GatewayTestRunner.class)
public class GatewayNtlmTest {
    private static final Pattern NTLM = Pattern.compile("Authorization: NTLM (\\S+)");
    private static final byte[] SERVER_CHALLENGE = hex("0123456789abcdef");

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String readRequest(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while (sb.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static byte[] authorization(String request) {
        Matcher m = NTLM.matcher(request);
        assertTrue(request, m.find());
        return Base64.getDecoder().decode(m.group(1));
    }

    /** The payload a (length, max length, offset) field of an NTLM message points at. */
    private static byte[] field(ByteBuffer msg, int at) {
        int length = msg.getShort(at) & 0xFFFF;
        int offset = msg.getInt(at + 4);
        return Arrays.copyOfRange(msg.array(), offset, offset + length);
    }

    private static byte[] avPair(int id, String value) {
        byte[] v = value.getBytes(StandardCharsets.UTF_16LE);
        return ByteBuffer.allocate(4 + v.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) id).putShort((short) v.length).put(v).array();
    }

    private static byte[] hmacMd5(byte[] key, byte[]... data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        for (byte[] d : data) {
            mac.update(d);
        }
        return mac.doFinal();
    }

    @Test
    public void inChannelAnswersTheChallengeWithAnNtlmV2ResponseForTheGatewayCredentials() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("gateway-tls.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 2, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);

        // target info: NetBIOS domain and computer names, then MsvAvEOL
        ByteBuffer av = ByteBuffer.allocate(36);
        av.put(avPair(2, "Domain")).put(avPair(1, "Server")).putInt(0);
        ByteBuffer challenge = ByteBuffer.allocate(48 + 36).order(ByteOrder.LITTLE_ENDIAN);
        challenge.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2)
                .putShort((short) 0).putShort((short) 0).putInt(48)
                // UNICODE, REQUEST_TARGET, NTLM, EXTENDED_SESSIONSECURITY, TARGET_INFO, 128
                .putInt(0x20880205).put(SERVER_CHALLENGE).putLong(0)
                .putShort((short) 36).putShort((short) 36).putInt(48).put(av.array());

        List<byte[]> messages = new ArrayList<>();
        Thread gateway = new Thread(() -> {
            try (Socket in = server.accept()) {
                InputStream is = in.getInputStream();
                OutputStream os = in.getOutputStream();
                assertTrue(readRequest(is).startsWith("RPC_IN_DATA /rpc/rpcproxy.dll?localhost:3388 HTTP/1.1"));
                os.write("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: NTLM\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                messages.add(authorization(readRequest(is)));
                os.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: NTLM "
                        + Base64.getEncoder().encodeToString(challenge.array()) + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                messages.add(authorization(readRequest(is)));
                os.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // the OUT channel is refused
                server.accept().close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        gateway.start();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        TsgTransportLayer layer = new TsgTransportLayer("127.0.0.1:" + server.getLocalPort(), "Domain", "User", "Password",
                new NetworkAddress[] { new NetworkAddress("rdp.example.test", 3389) }, "ANDROID", 30000,
                new ConnectionListener(cm), null, null, null);
        Exception failure = null;
        try {
            layer.open();
        } catch (Exception e) {
            failure = e;
        }
        gateway.join(10000);
        server.close();
        assertTrue(String.valueOf(failure), failure instanceof IOException);
        assertEquals(2, messages.size());

        ByteBuffer negotiate = ByteBuffer.wrap(messages.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("NTLMSSP\0", new String(messages.get(0), 0, 8, StandardCharsets.US_ASCII));
        assertEquals(1, negotiate.getInt(8));
        // NTLM, UNICODE and extended session security are asked for
        assertEquals(0x80201, negotiate.getInt(12) & 0x80201);

        ByteBuffer authenticate = ByteBuffer.wrap(messages.get(1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, authenticate.getInt(8));
        assertArrayEquals(new byte[24], field(authenticate, 12));
        // HttpClient's NTCredentials upper-cases the domain
        assertEquals("DOMAIN", new String(field(authenticate, 28), StandardCharsets.UTF_16LE));
        assertEquals("User", new String(field(authenticate, 36), StandardCharsets.UTF_16LE));

        byte[] nt = field(authenticate, 20);
        byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
        assertArrayEquals(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0 }, Arrays.copyOf(blob, 8));
        // the server's target info is echoed after the timestamp, the client challenge and 4 zero bytes
        assertArrayEquals(av.array(), Arrays.copyOfRange(blob, 28, 28 + 36));
        // NTOWFv2 = HMAC-MD5(MD4(UTF-16LE password), UTF-16LE(upper-case user + domain)), the MD4 of
        // "Password" being MS-NLMP 4.2.2.1.2's published NTOWFv1
        byte[] ntowfv2 = hmacMd5(hex("a4f49c406510bdcab6824ee7c30fd852"), "USERDOMAIN".getBytes(StandardCharsets.UTF_16LE));
        assertArrayEquals(hmacMd5(ntowfv2, SERVER_CHALLENGE, blob), Arrays.copyOf(nt, 16));
    }
}
