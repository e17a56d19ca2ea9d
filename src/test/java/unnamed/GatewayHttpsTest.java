package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The gateway's HTTPS path under Robolectric: the project's socket factory and trust-all manager
 * behind Apache's connection operator, up to the NTLM challenge of an RPC_IN_DATA request.
 */
@RunWith(GatewayTestRunner.class)
public class GatewayHttpsTest {
    @Test
    public void rpcInDataRequestMeetsNtlmChallengeOverTls() throws Exception {
        // the Maven copy: the framework's older class has no INSTANCE field
        assertNotNull(AllowAllHostnameVerifier.class.getField("INSTANCE"));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("gateway-tls.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final String[] requestLine = new String[1];
        Thread gateway = new Thread(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                requestLine[0] = in.readLine();
                while (!in.readLine().isEmpty()) { }
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: NTLM\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        gateway.start();

        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("https", new SslSocketFactory(clientContext, (byte) 0), 443));
        DefaultClientConnectionOperator operator = new DefaultClientConnectionOperator(schemes);
        OperatedClientConnection connection = operator.createConnection();
        BasicHttpContext context = new BasicHttpContext();
        operator.openConnection(connection, new HttpHost("127.0.0.1", server.getLocalPort(), "https"), null, context, new BasicHttpParams());
        connection.sendRequestHeader(new BasicHttpRequest("RPC_IN_DATA", "/rpc/rpcproxy.dll?localhost:3388", HttpVersion.HTTP_1_1));
        connection.flush();
        HttpResponse response = connection.receiveResponseHeader();
        connection.close();
        gateway.join(5000);
        server.close();

        assertEquals("RPC_IN_DATA /rpc/rpcproxy.dll?localhost:3388 HTTP/1.1", requestLine[0]);
        assertEquals(401, response.getStatusLine().getStatusCode());
        DefaultTargetAuthenticationHandler handler = new DefaultTargetAuthenticationHandler();
        assertTrue(handler.isAuthenticationRequested(response, context));
        assertTrue(handler.getChallenges(response, context).containsKey("ntlm"));
    }
}
