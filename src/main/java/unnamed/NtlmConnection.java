/*
 * Keeps one HTTPS connection to the URI's host and sends requests over it with NTLM
 * authentication, using Apache HttpClient's low-level connection and auth classes. The constructor
 * registers an https scheme built from the transport's SSL context and only the ntlm auth scheme,
 * turns off redirects and expect-continue, and creates the connection from the operator.
 * sendAuthenticated runs the challenge-response exchange on that connection. shutdown closes the
 * connection and interrupts any worker thread, and finalize interrupts that thread and waits for
 * it to end.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.protocol.RequestTargetAuthentication;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class NtlmConnection {

	NTCredentials credentials;
	protected final URI uri;
	protected final BasicHttpContext httpContext;
	protected final DefaultClientConnectionOperator connectionOperator;
	protected final HttpHost host;
	protected final OperatedClientConnection connection;
	protected final BasicHttpParams params;
	protected final UUID connectionId;
	protected final String name;
	/**
	 * A random identifier made for each instance, separate from the connectionId the caller passes
	 * in.
	 */
	protected final UUID id = UUID.randomUUID();
	TsgErrorForwarder errorForwarder;
	protected final HttpRpcTransport transport;
	private ChannelListener listener;
	/**
	 * Interrupted by shutdown and joined by finalize; both skip it when it is null.
	 */
	protected Thread worker;

	public interface Callback {
		void invoke() throws RdplibException;
	}

	public interface ErrorListener {
		void onFailure() throws RdplibException;
	}

	public NtlmConnection(final String name, final HttpRpcTransport transport, final NTCredentials credentials, final URI uri,
		final UUID connectionId, TsgErrorForwarder errorForwarder, ChannelListener listener)  {
		this.name = name;
		this.transport = transport;
		this.credentials = credentials;
		this.uri = uri;
		this.connectionId = connectionId;
		this.errorForwarder = errorForwarder;
		this.listener = listener;
		this.httpContext = new BasicHttpContext();

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// 443 is the scheme's default port; the host below takes its port from the URI.
		Scheme httpsScheme = new Scheme("https", this.transport.createSslContext(), 443);
		schemeRegistry.register(httpsScheme);

		AuthSchemeRegistry authSchemeRegistry = new AuthSchemeRegistry();
		// Only NTLM is registered, so the handler has no other scheme to select from the server's
		// challenges.
		authSchemeRegistry.register("ntlm", new NtlmSchemeFactory());
		httpContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, authSchemeRegistry);

		this.params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// With expect-continue off, the request header is sent without waiting for a 100 Continue
		// response.
		HttpProtocolParams.setUseExpectContinue(params, false);

		this.connectionOperator = new DefaultClientConnectionOperator(schemeRegistry);
		this.host = new HttpHost(this.uri.getHost(), this.uri.getPort(), this.uri.getScheme());
		this.connection = this.connectionOperator.createConnection();
	}

	/**
	 * Sends the request header and answers the server's authentication challenges on the same connection
	 * until no more authentication is requested.
	 */
	protected final void sendAuthenticated(final BasicHttpRequest request) throws RdplibException {
		try {
			// A fresh AuthState is made on each call and holds the credentials for any scope.
			// Storing it in the context lets RequestTargetAuthentication find it later when it
			// builds the Authorization header.
			AuthState targetState2 = new AuthState();
			this.httpContext.setAttribute(ClientContext.TARGET_AUTH_STATE, targetState2);
			final AuthScope authscope = AuthScope.ANY;
			targetState2.setAuthScope(authscope);
			targetState2.setCredentials(this.credentials);
			RequestTargetAuthentication authInterceptor = new RequestTargetAuthentication();
			DefaultTargetAuthenticationHandler authHandler = new DefaultTargetAuthenticationHandler();
			this.connection.sendRequestHeader(request);
			this.connection.flush();
			HttpResponse response2 = this.connection.receiveResponseHeader();

			// The first response is read whole, header and then entity, before any challenge is
			// examined.
			this.connection.receiveResponseEntity(response2);
			// n counts the challenges. On the third 401, n becomes 3, so the listener runs, or an
			// IOException is thrown, before that round is answered.
			int n = 0;

			while (authHandler.isAuthenticationRequested(response2, this.httpContext)) {
				n++;
				// From the third challenge on, the listener is told on every further round; without
				// a listener the call fails instead.
				if (n > 2) {
					if (this.listener == null) {
						throw new IOException("authentication still requested after " + n + " challenges");
					}
					this.listener.invoke();
				}
				// The challenge body is consumed so that the next response on this connection
				// starts at its header.
				HttpEntity responseBody2 = response2.getEntity();
				if (responseBody2 != null) {
					responseBody2.consumeContent();
				}
				Map challenges = authHandler.getChallenges(response2, this.httpContext);
				try {
					AuthState targetState = targetState2;
					BasicHttpContext context = this.httpContext;
					HttpResponse response = response2;
					// The scheme is selected only on the first challenge and reused afterwards, so
					// NTLM's multi-step handshake stays in one scheme object.
					AuthScheme authScheme = targetState.getAuthScheme();
					if (authScheme == null) {
						authScheme = authHandler.selectScheme(challenges, response, context);
						targetState.setAuthScheme(authScheme);
					}
					String id = authScheme.getSchemeName();
					// Challenges are keyed by lower-case scheme name. The ENGLISH locale makes the
					// lowering independent of the device locale.
					Header challenge = (Header) challenges.get(id.toLowerCase(Locale.ENGLISH));
					if (challenge == null) {
						throw new AuthenticationException(id + " authorization challenge expected, but not found");
					}
					authScheme.processChallenge(challenge);
				} catch (AuthenticationException ex) {
					// The full stack trace text of the authentication error is carried in the
					// IOException message.
					StringWriter writer = new StringWriter();
					PrintWriter writer2 = new PrintWriter(writer);
					ex.printStackTrace(writer2);
					throw new IOException(writer.toString());
				}
				// The interceptor adds the Authorization header computed from the processed
				// challenge. It is removed after sending so that the next round does not carry
				// two.
				authInterceptor.process((HttpRequest) request, this.httpContext);
				connection.sendRequestHeader(request);
				connection.flush();
				request.removeHeaders("Authorization");
				response2 = connection.receiveResponseHeader();
				connection.receiveResponseEntity(response2);
			}
			HttpEntity responseBody22 = response2.getEntity();
			if (responseBody22 != null) {
				// read to its end (the echo response's RTS PDU), so that the next response starts clean
				EntityUtils.consume(responseBody22);
			}
		} catch (Throwable t) {
			// Every failure leaves unchanged through sneakyThrow, checked or not, even though only
			// RdplibException is declared; sneakyThrow throws itself, so the outer throw is never
			// reached.
			throw NtlmConnection.<RuntimeException>sneakyThrow(t);
		}
	}

	public final void shutdown() {
		try {
			// An IOException from closing is only printed, so the worker is still interrupted.
			this.connection.shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (this.worker != null) {
			this.worker.interrupt();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (this.worker != null) {
				this.worker.interrupt();
				boolean retry = true;
				while (retry) {
					try {
						retry = false;
						this.worker.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
						retry = true;
					}
				}
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * Rethrows any throwable, checked or not, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is, with
		// no wrapping.
		throw (T) thrown;
	}
}
