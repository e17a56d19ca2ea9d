/*
 * Stand-in RD Gateway for the end-to-end tests, written from the client's gateway code and the
 * public MS-TSGU, MS-RPCH and MS-NLMP specifications; it is no part of the app (.ci/hosts compiles
 * and starts it). It serves RPC over HTTP v2 on a loopback HTTPS port with a certificate it makes
 * at start; NTLM on each HTTP connection, the NTLMv2 response checked against the one account it
 * is given; the IN and OUT channels of a virtual connection (CONN/A1, CONN/B1, CONN/A3, CONN/C2,
 * pings, flow control both ways); the DCE/RPC bind with NTLM at packet integrity (each request's
 * signature verified, each response signed); and the TsProxy calls the client makes:
 * CreateTunnel, AuthorizeTunnel, CreateChannel (a TCP connection to the named resource and port),
 * SetupReceivePipe, SendToServer, CloseChannel and CloseTunnel.
 *
 *   java -cp bcprov.jar:CLASSES RdGateway PORT USER PASSWORD
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class RdGateway {
	static final SecureRandom RANDOM = new SecureRandom();
	static final int RECEIVE_WINDOW = 65536;
	static final int CONNECTION_TIMEOUT = 120000;
	static final String TSPROXY = "44e265dd-7daf-42cd-8560-3cdb6e7a2729";
	static final String NDR = "8a885d04-1ceb-11c9-9fe8-08002b104860";
	static final int E_PROXY_INTERNALERROR = 0x800759D8;
	static final int E_PROXY_TS_CONNECTFAILED = 0x800759DD;
	static final int E_PROXY_ALREADYDISCONNECTED = 0x800759DF;
	static final int ERROR_BAD_ARGUMENTS = 0xA0;
	static final int ERROR_GRACEFUL_DISCONNECT = 0x4CA;

	static String user;
	static String password;
	static final Map<String, VirtualConnection> connections = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		user = args[1];
		password = args[2];
		SSLServerSocket server = (SSLServerSocket) tls().getServerSocketFactory().createServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
		log("listening on 127.0.0.1:" + port + " for " + user);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s), "http " + s.getPort()).start();
		}
	}

	static void log(String line) {
		System.out.println(new Date() + " " + line);
	}

	/** A self-signed RSA certificate for 127.0.0.1 (and localhost), made with Bouncy Castle's ASN.1 classes. */
	static SSLContext tls() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		X500Name name = new X500Name("CN=127.0.0.1");
		long now = System.currentTimeMillis();
		tbs.setSerialNumber(new ASN1Integer(now));
		tbs.setIssuer(name);
		tbs.setSubject(name);
		tbs.setStartDate(new Time(new Date(now - 86400000L)));
		tbs.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
		tbs.setSignature(algorithm);
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		GeneralNames names = new GeneralNames(new GeneralName[] { new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost") });
		tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false, new DEROctetString(names))));
		TBSCertificate body = tbs.generateTBSCertificate();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(body.getEncoded("DER"));
		ASN1EncodableVector certificate = new ASN1EncodableVector();
		certificate.add(body);
		certificate.add(algorithm);
		certificate.add(new DERBitString(signer.sign()));
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded("DER")));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("gateway", keys.getPrivate(), new char[0], new Certificate[] { cert });
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, new char[0]);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	// ---- HTTP: NTLM on each connection, then the RPC_IN_DATA or RPC_OUT_DATA body

	static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Ntlm ntlm = null;
			boolean authenticated = false;
			while (true) {
				String requestLine = line(in);
				if (requestLine == null)
					return;
				Map<String, String> headers = new HashMap<>();
				for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
					int colon = h.indexOf(':');
					headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
				String[] request = requestLine.split(" ");
				long length = Long.parseLong(headers.getOrDefault("content-length", "0"));
				if (!authenticated) {
					String authorization = headers.get("authorization");
					byte[] message = authorization != null && authorization.startsWith("NTLM ") ? Base64.getDecoder().decode(authorization.substring(5).trim()) : null;
					int type = message != null && message.length >= 12 ? le32(message, 8) : 0;
					if (type == 1) {
						skip(in, length);
						ntlm = new Ntlm();
						reply(out, "401 Unauthorized", "WWW-Authenticate: NTLM " + Base64.getEncoder().encodeToString(ntlm.challenge(message)), new byte[0]);
						continue;
					}
					if (type != 3 || ntlm == null || !ntlm.authenticate(message)) {
						if (type == 3)
							log(request[0] + ": NTLM refused");
						skip(in, length);
						ntlm = null;
						reply(out, "401 Unauthorized", "WWW-Authenticate: NTLM", new byte[0]);
						continue;
					}
					authenticated = true;
					log(request[0] + ": NTLM accepted for " + ntlm.name);
					if (length <= 0x10) {
						// the echo request of MS-RPCH: answered with an echo RTS PDU
						skip(in, length);
						reply(out, "200 Success", "Content-Type: application/rpc", rts(8));
						continue;
					}
				}
				String endpoint = request[1].substring(request[1].indexOf('?') + 1);
				if (request[0].equals("RPC_IN_DATA"))
					inChannel(in, endpoint);
				else if (request[0].equals("RPC_OUT_DATA"))
					outChannel(in, out, length);
				else
					reply(out, "405 Method Not Allowed", "Allow: RPC_IN_DATA, RPC_OUT_DATA", new byte[0]);
				return;
			}
		} catch (IOException | InterruptedException e) {
			log(Thread.currentThread().getName() + " ended: " + e);
		}
	}

	static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				return b.length() == 0 ? null : b.toString();
			if (c != '\r')
				b.append((char) c);
		}
		return b.toString();
	}

	static void skip(InputStream in, long n) throws IOException {
		while (n > 0) {
			if (in.read() < 0)
				throw new EOFException();
			n--;
		}
	}

	static void reply(OutputStream out, String status, String header, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\n" + header + "\r\nContent-Length: " + body.length + "\r\n\r\n";
		out.write(concat(head.getBytes(StandardCharsets.US_ASCII), body));
		out.flush();
	}

	// ---- RTS PDUs (MS-RPCH 2.2.3.6)

	static byte[] rts(int flags, byte[]... commands) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] c : commands)
			body.writeBytes(c);
		ByteBuffer b = header(20, 3, 20 + body.size(), 0, 0);
		b.putShort((short) flags).putShort((short) commands.length).put(body.toByteArray());
		return b.array();
	}

	static byte[] command(int type, int value) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(type).putInt(value).array();
	}

	/** The common header of a connection-oriented PDU: version 5.0, little-endian data representation. */
	static ByteBuffer header(int type, int flags, int length, int authLength, int callId) {
		ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) flags).putInt(0x10);
		return b.putShort((short) length).putShort((short) authLength).putInt(callId);
	}

	/** Reads one PDU: the 16-byte common header, then the rest of frag_length. */
	static byte[] pdu(InputStream in) throws IOException {
		byte[] head = in.readNBytes(16);
		if (head.length < 16)
			return null;
		int length = le16(head, 8);
		if (head[0] != 5 || length < 16)
			throw new IOException("not a DCE/RPC PDU");
		byte[] pdu = concat(head, in.readNBytes(length - 16));
		if (pdu.length < length)
			return null;
		return pdu;
	}

	/** The commands of an RTS PDU, by type, each as the bytes after its type. */
	static List<int[]> commands(byte[] pdu, List<byte[]> values) {
		List<int[]> types = new ArrayList<>();
		int p = 20;
		for (int i = 0; i < le16(pdu, 18); i++) {
			int type = le32(pdu, p);
			int size;
			switch (type) {
			case 1: size = 24; break;
			case 3: case 12: size = 16; break;
			case 7: case 9: case 10: size = 0; break;
			case 8: size = 4 + le32(pdu, p + 4); break;
			case 11: size = 4 + (le32(pdu, p + 4) == 0 ? 4 : 16) + 12; break;
			default: size = 4;
			}
			types.add(new int[] { type });
			values.add(Arrays.copyOfRange(pdu, p + 4, p + 4 + size));
			p += 4 + size;
		}
		return types;
	}

	static void inChannel(InputStream in, String endpoint) throws IOException, InterruptedException {
		byte[] b1 = pdu(in);
		List<byte[]> values = new ArrayList<>();
		List<int[]> types = b1 == null || b1[2] != 20 ? List.of() : commands(b1, values);
		if (types.size() != 6 || types.get(1)[0] != 3 || types.get(2)[0] != 3)
			throw new IOException("IN channel: no CONN/B1");
		VirtualConnection v = connections.computeIfAbsent(hex(values.get(1)), VirtualConnection::new);
		v.endpoint = endpoint;
		synchronized (v) {
			v.inCookie = values.get(2);
			v.notifyAll();
		}
		log("IN channel of " + v.name + ": CONN/B1");
		Thread worker = new Thread(v::work, "rpc " + v.name);
		worker.start();
		long received = 0;
		long acknowledged = 0;
		try {
			for (byte[] pdu = pdu(in); pdu != null; pdu = pdu(in)) {
				if (pdu[2] != 20) {
					// data on the IN channel, flow-controlled: consumed at once, acknowledged per half window
					received += pdu.length;
					if (received - acknowledged >= RECEIVE_WINDOW / 2) {
						acknowledged = received;
						v.write(rts(2, ack(received, RECEIVE_WINDOW, v.inCookie)));
						log("IN channel of " + v.name + ": FlowControlAck for " + received + " bytes");
					}
					v.requests.put(pdu);
					continue;
				}
				values.clear();
				types = commands(pdu, values);
				if ((le16(pdu, 16) & 2) != 0 && !types.isEmpty() && types.get(types.size() - 1)[0] == 1) {
					// FlowControlAck of the OUT channel, with or without a Destination
					ByteBuffer a = ByteBuffer.wrap(values.get(values.size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
					v.acknowledged(a.getInt() & 0xffffffffL, a.getInt());
					log("OUT channel of " + v.name + ": FlowControlAck " + v.peerReceived + " received, window " + v.peerAvailable + ", " + v.sent + " sent");
				}
			}
		} finally {
			log("IN channel of " + v.name + " closed");
			v.close();
			worker.interrupt();
		}
	}

	static byte[] ack(long bytesReceived, int window, byte[] cookie) {
		return ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt((int) bytesReceived).putInt(window).put(cookie).array();
	}

	static void outChannel(InputStream in, OutputStream out, long length) throws IOException, InterruptedException {
		byte[] a1 = in.readNBytes((int) length);
		List<byte[]> values = new ArrayList<>();
		List<int[]> types = a1.length < 20 || a1[2] != 20 ? List.of() : commands(a1, values);
		if (types.size() != 4 || types.get(1)[0] != 3 || types.get(3)[0] != 0)
			throw new IOException("OUT channel: no CONN/A1");
		VirtualConnection v = connections.computeIfAbsent(hex(values.get(1)), VirtualConnection::new);
		int window = ByteBuffer.wrap(values.get(3)).order(ByteOrder.LITTLE_ENDIAN).getInt();
		log("OUT channel of " + v.name + ": CONN/A1, receive window " + window);
		String head = "HTTP/1.1 200 Success\r\nContent-Type: application/rpc\r\nContent-Length: 1073741824\r\n\r\n";
		// the response header and CONN/A3 go out together
		out.write(concat(head.getBytes(StandardCharsets.US_ASCII), rts(0, command(2, CONNECTION_TIMEOUT))));
		out.flush();
		synchronized (v) {
			v.out = out;
			v.peerWindow = window;
			long end = System.currentTimeMillis() + 30000;
			while (v.inCookie == null && !v.closed && System.currentTimeMillis() < end)
				v.wait(1000);
			if (v.inCookie == null) {
				v.close();
				throw new IOException("OUT channel: the IN channel never came");
			}
		}
		v.write(rts(0, command(6, 1), command(0, RECEIVE_WINDOW), command(2, CONNECTION_TIMEOUT)));
		log("OUT channel of " + v.name + ": CONN/A3, CONN/C2");
		synchronized (v) {
			while (!v.closed)
				v.wait();
		}
	}

	// ---- the virtual connection: DCE/RPC and TsProxy

	static final class VirtualConnection {
		final String name;
		String endpoint;
		byte[] inCookie;
		OutputStream out;
		boolean closed;
		final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
		final Object window = new Object();
		int peerWindow;
		long sent;
		long peerReceived;
		int peerAvailable = -1;
		final Object order = new Object();
		Ntlm ntlm;
		int authLevel;
		int authContext;
		int maxSend = 4088;
		final Map<Integer, ByteArrayOutputStream> fragments = new HashMap<>();
		final Map<String, Integer> tunnels = new ConcurrentHashMap<>();
		final Map<String, Socket> channels = new ConcurrentHashMap<>();
		int nextId = 1;

		VirtualConnection(String name) {
			this.name = name.substring(0, 8);
		}

		synchronized void close() {
			if (closed)
				return;
			closed = true;
			notifyAll();
			connections.values().remove(this);
			for (Socket s : channels.values())
				quietClose(s);
			synchronized (window) {
				window.notifyAll();
			}
		}

		void write(byte[] pdu) throws IOException {
			OutputStream o;
			synchronized (this) {
				o = out;
			}
			synchronized (o) {
				o.write(pdu);
				o.flush();
			}
		}

		void acknowledged(long bytesReceived, int available) {
			synchronized (window) {
				peerReceived = bytesReceived;
				peerAvailable = available;
				window.notifyAll();
			}
		}

		/** Sends a PDU on the OUT channel within the client's receive window, signed when it carries a verifier. */
		void send(byte[] pdu) throws IOException, InterruptedException {
			synchronized (order) {
				synchronized (window) {
					while (!closed && pdu.length > (peerAvailable < 0 ? peerWindow : peerAvailable) - (sent - peerReceived))
						window.wait();
					sent += pdu.length;
				}
				if (closed)
					throw new IOException("closed");
				int authLength = le16(pdu, 10);
				if (authLength == 16)
					System.arraycopy(ntlm.sign(pdu, 0, pdu.length - 16), 0, pdu, pdu.length - 16, 16);
				write(pdu);
			}
		}

		void work() {
			try {
				while (true) {
					byte[] pdu = requests.take();
					switch (pdu[2]) {
					case 11: bind(pdu); break;
					case 16: auth3(pdu); break;
					case 0: request(pdu); break;
					default: log(name + ": PDU type " + pdu[2] + " ignored");
					}
				}
			} catch (InterruptedException e) {
				// closed
			} catch (Exception e) {
				log(name + ": " + e);
				close();
			}
		}

		void bind(byte[] pdu) throws IOException, InterruptedException {
			ByteBuffer b = ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN);
			int callId = b.getInt(12);
			int clientSend = b.getShort(16) & 0xffff;
			int clientReceive = b.getShort(18) & 0xffff;
			int authLength = b.getShort(10) & 0xffff;
			int trailer = pdu.length - authLength - 8;
			authLevel = pdu[trailer + 1];
			authContext = b.getInt(trailer + 4);
			boolean ntlmIntegrity = authLength > 0 && pdu[trailer] == 10 && authLevel == 5;
			// the presentation contexts: TsProxy 1.3 in NDR 2.0 is accepted
			int contexts = pdu[24] & 0xff;
			ByteArrayOutputStream results = new ByteArrayOutputStream();
			int p = 28;
			for (int i = 0; i < contexts; i++) {
				int transfers = pdu[p + 2] & 0xff;
				boolean accepted = uuid(pdu, p + 4).equals(TSPROXY) && b.getInt(p + 20) == (1 | 3 << 16);
				boolean ndr = false;
				for (int t = 0; t < transfers; t++)
					ndr |= uuid(pdu, p + 24 + 20 * t).equals(NDR) && b.getInt(p + 40 + 20 * t) == 2;
				ByteBuffer r = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
				if (accepted && ndr)
					r.putShort((short) 0).putShort((short) 0).put(pdu, p + 24, 20);
				else
					r.putShort((short) 2).putShort((short) (accepted ? 2 : 1));
				results.writeBytes(r.array());
				p += 24 + 20 * transfers;
			}
			if (!ntlmIntegrity) {
				log(name + ": bind without NTLM at packet integrity refused");
				ByteBuffer nak = header(13, 3, 24, 0, callId);
				send(nak.putShort((short) 6).array());
				return;
			}
			ntlm = new Ntlm();
			byte[] challenge = ntlm.challenge(Arrays.copyOfRange(pdu, pdu.length - authLength, pdu.length));
			maxSend = Math.min(clientReceive, 4088);
			String port = endpoint.substring(endpoint.lastIndexOf(':') + 1);
			int bodyLength = 26 + port.length() + 1;
			bodyLength += (4 - bodyLength % 4) % 4;
			bodyLength += 4 + results.size();
			int pad = (4 - bodyLength % 4) % 4;
			ByteBuffer ack = header(12, 0x13, bodyLength + pad + 8 + challenge.length, challenge.length, callId);
			ack.putShort((short) maxSend).putShort((short) Math.min(clientSend, 4088)).putInt(0x12345);
			ack.putShort((short) (port.length() + 1)).put(port.getBytes(StandardCharsets.US_ASCII)).put((byte) 0);
			ack.position((ack.position() + 3) & ~3);
			ack.put((byte) contexts).put((byte) 0).putShort((short) 0).put(results.toByteArray());
			ack.position(bodyLength + pad);
			ack.put((byte) 10).put((byte) authLevel).put((byte) pad).put((byte) 0).putInt(authContext).put(challenge);
			send(ack.array());
			log(name + ": bind_ack, NTLM challenge");
		}

		void auth3(byte[] pdu) {
			int authLength = le16(pdu, 10);
			if (ntlm != null && ntlm.authenticate(Arrays.copyOfRange(pdu, pdu.length - authLength, pdu.length)))
				log(name + ": RPC authenticated " + ntlm.name);
			else {
				log(name + ": RPC authentication refused");
				ntlm = null;
			}
		}

		void request(byte[] pdu) throws IOException, InterruptedException {
			ByteBuffer b = ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN);
			int callId = b.getInt(12);
			int authLength = le16(pdu, 10);
			int opnum = le16(pdu, 22);
			if (ntlm == null || ntlm.clientSign == null || authLength != 16) {
				fault(callId, 5);
				return;
			}
			if (!ntlm.verify(pdu, 0, pdu.length - 16, Arrays.copyOfRange(pdu, pdu.length - 16, pdu.length)))
				throw new IOException("request " + callId + ": bad NTLM signature");
			int pad = pdu[pdu.length - 16 - 8 + 2] & 0xff;
			ByteArrayOutputStream stub = fragments.computeIfAbsent(callId, k -> new ByteArrayOutputStream());
			stub.write(pdu, 24, pdu.length - 24 - 16 - 8 - pad);
			if ((pdu[3] & 2) == 0)
				return;
			fragments.remove(callId);
			Ndr in = new Ndr(stub.toByteArray());
			Ndr out = new Ndr(null);
			switch (opnum) {
			case 1: createTunnel(in, out); break;
			case 2: authorizeTunnel(in, out); break;
			case 4: createChannel(in, out); break;
			case 6: closeChannel(in, out); break;
			case 7: closeTunnel(in, out); break;
			case 8: setupReceivePipe(in, callId); return;
			case 9: sendToServer(in, out); break;
			default:
				fault(callId, 0x1C010002);
				return;
			}
			byte[] reply = out.bytes();
			for (int i = 0; i == 0 || i < reply.length; i += maxSend - 48)
				respond(callId, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + maxSend - 48)), i == 0, i + maxSend - 48 >= reply.length);
		}

		void respond(int callId, byte[] stub, boolean first, boolean last) throws IOException, InterruptedException {
			int pad = (4 - stub.length % 4) % 4;
			ByteBuffer r = header(2, (first ? 1 : 0) | (last ? 2 : 0), 24 + stub.length + pad + 8 + 16, 16, callId);
			r.putInt(stub.length).putShort((short) 0).putShort((short) 0).put(stub);
			r.position(r.position() + pad);
			r.put((byte) 10).put((byte) authLevel).put((byte) pad).put((byte) 0).putInt(authContext);
			send(r.array());
		}

		void fault(int callId, int status) throws IOException, InterruptedException {
			log(name + ": call " + callId + " fault 0x" + Integer.toHexString(status));
			send(header(3, 3, 32, 0, callId).putInt(0).putInt(0).putInt(status).array());
		}

		String handle(Ndr out) {
			byte[] h = new byte[16];
			RANDOM.nextBytes(h);
			out.u32(0);
			out.bytes(h);
			return hex(h);
		}

		void createTunnel(Ndr in, Ndr out) {
			int type = in.u32();
			in.u32();
			in.u32();
			int component = in.u16();
			int packet = in.u16();
			in.u32();
			int count = in.u32();
			int major = in.u16();
			int minor = in.u16();
			log(name + ": TsProxyCreateTunnel, version " + major + "." + minor + ", " + count + " capabilities");
			if (type != 0x5643 || component != 0x5452 || packet != 0x5643) {
				out.u32(0);
				out.bytes(new byte[20]);
				out.u32(0);
				out.u32(E_PROXY_INTERNALERROR);
				return;
			}
			// TSG_PACKET_QUARENC_RESPONSE with the gateway's version 1.1 and a NAP capability without flags
			out.u32(0x20000).u32(0x4552).u32(0x4552).u32(0x20004);
			out.u32(0).u32(0).u32(0);
			byte[] nonce = new byte[16];
			RANDOM.nextBytes(nonce);
			out.bytes(nonce).u32(0x20008);
			out.u16(0x5452).u16(0x5643).u32(0x2000c).u32(1).u16(1).u16(1).u16(0).u32(1);
			out.u32(1).u32(1).u32(0);
			int id = nextId++;
			tunnels.put(handle(out), id);
			out.u32(id).u32(0);
		}

		void authorizeTunnel(Ndr in, Ndr out) {
			String tunnel = in.handle();
			int type = in.u32();
			log(name + ": TsProxyAuthorizeTunnel");
			// TSG_PACKET_RESPONSE: no response data, all redirections enabled
			out.u32(0x20000).u32(0x5052).u32(0x5052).u32(0x20004);
			out.u32(0x5152).u32(0).u32(0).u32(0);
			out.u32(1).u32(0).u32(0).u32(0).u32(0).u32(0).u32(0).u32(0);
			out.u32(tunnels.containsKey(tunnel) ? (type == 0x5152 ? 0 : E_PROXY_INTERNALERROR) : E_PROXY_ALREADYDISCONNECTED);
		}

		void createChannel(Ndr in, Ndr out) {
			String tunnel = in.handle();
			in.u32();
			int names = in.u32();
			in.u32();
			int alternates = in.u16();
			int port = in.u32() >>> 16;
			List<String> resources = new ArrayList<>();
			for (int n : new int[] { names, alternates }) {
				if (n == 0)
					continue;
				in.u32();
				for (int i = 0; i < n; i++)
					in.u32();
				for (int i = 0; i < n; i++)
					resources.add(in.string());
			}
			int status = E_PROXY_TS_CONNECTFAILED;
			Socket target = null;
			if (!tunnels.containsKey(tunnel))
				status = E_PROXY_ALREADYDISCONNECTED;
			else
				for (String resource : resources) {
					try {
						target = new Socket();
						target.connect(new InetSocketAddress(resource, port), 10000);
						status = 0;
						break;
					} catch (IOException e) {
						log(name + ": " + resource + ":" + port + ": " + e.getMessage());
						quietClose(target);
						target = null;
					}
				}
			log(name + ": TsProxyCreateChannel " + resources + " port " + port + (status == 0 ? ": connected" : ": failed"));
			if (target == null) {
				out.bytes(new byte[20]);
				out.u32(0).u32(status);
				return;
			}
			int id = nextId++;
			channels.put(handle(out), target);
			out.u32(id).u32(0);
		}

		void setupReceivePipe(Ndr in, int callId) throws IOException, InterruptedException {
			Socket target = channels.get(in.handle());
			if (target == null) {
				respond(callId, Ndr.int32(E_PROXY_ALREADYDISCONNECTED), true, true);
				return;
			}
			log(name + ": TsProxySetupReceivePipe");
			new Thread(() -> {
				// the target's bytes as response fragments, the last one with the status only
				boolean first = true;
				int status = ERROR_BAD_ARGUMENTS;
				try {
					InputStream from = target.getInputStream();
					byte[] buffer = new byte[maxSend - 48];
					for (int n = from.read(buffer); n > 0; n = from.read(buffer)) {
						respond(callId, Arrays.copyOf(buffer, n), first, false);
						first = false;
					}
				} catch (IOException e) {
					if (!channels.containsValue(target))
						status = ERROR_GRACEFUL_DISCONNECT;
				} catch (InterruptedException e) {
					return;
				}
				try {
					if (!channels.containsValue(target))
						status = ERROR_GRACEFUL_DISCONNECT;
					log(name + ": receive pipe ends, status 0x" + Integer.toHexString(status));
					respond(callId, Ndr.int32(status), first, true);
				} catch (IOException | InterruptedException e) {
					// the connection is gone
				}
			}, "pipe " + name).start();
		}

		void sendToServer(Ndr in, Ndr out) throws IOException {
			Socket target = channels.get(in.handle());
			ByteBuffer b = in.rest().order(ByteOrder.BIG_ENDIAN);
			b.getInt();
			int count = b.getInt();
			int[] lengths = new int[count];
			for (int i = 0; i < count; i++)
				lengths[i] = b.getInt();
			if (target == null) {
				out.u32(E_PROXY_ALREADYDISCONNECTED);
				return;
			}
			OutputStream to = target.getOutputStream();
			for (int length : lengths) {
				to.write(b.array(), b.arrayOffset() + b.position(), length);
				b.position(b.position() + length);
			}
			to.flush();
			out.u32(0);
		}

		void closeChannel(Ndr in, Ndr out) {
			Socket target = channels.remove(in.handle());
			log(name + ": TsProxyCloseChannel");
			quietClose(target);
			out.bytes(new byte[20]);
			out.u32(target != null ? 0 : E_PROXY_ALREADYDISCONNECTED);
		}

		void closeTunnel(Ndr in, Ndr out) {
			Integer tunnel = tunnels.remove(in.handle());
			log(name + ": TsProxyCloseTunnel");
			for (String channel : channels.keySet())
				quietClose(channels.remove(channel));
			out.bytes(new byte[20]);
			out.u32(tunnel != null ? 0 : E_PROXY_ALREADYDISCONNECTED);
		}
	}

	/** NDR in the client's little-endian data representation, aligned from the stub's start. */
	static final class Ndr {
		final ByteBuffer b;
		final ByteArrayOutputStream o;

		Ndr(byte[] stub) {
			b = stub == null ? null : ByteBuffer.wrap(stub).order(ByteOrder.LITTLE_ENDIAN);
			o = stub == null ? new ByteArrayOutputStream() : null;
		}

		static byte[] int32(int value) {
			return new Ndr(null).u32(value).bytes();
		}

		int u32() {
			b.position((b.position() + 3) & ~3);
			return b.getInt();
		}

		int u16() {
			b.position((b.position() + 1) & ~1);
			return b.getShort() & 0xffff;
		}

		String handle() {
			u32();
			byte[] h = new byte[16];
			b.get(h);
			return hex(h);
		}

		String string() {
			u32();
			u32();
			int count = u32();
			byte[] chars = new byte[count * 2];
			b.get(chars);
			return new String(chars, 0, Math.max(0, chars.length - 2), StandardCharsets.UTF_16LE);
		}

		ByteBuffer rest() {
			return b.slice();
		}

		Ndr u32(int value) {
			while (o.size() % 4 != 0)
				o.write(0);
			o.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
			return this;
		}

		Ndr u16(int value) {
			while (o.size() % 2 != 0)
				o.write(0);
			o.write(value);
			o.write(value >> 8);
			return this;
		}

		Ndr bytes(byte[] data) {
			o.writeBytes(data);
			return this;
		}

		byte[] bytes() {
			return o.toByteArray();
		}
	}

	// ---- NTLM, server side (MS-NLMP 3.2.5, 3.3.2, 3.4)

	static final class Ntlm {
		final byte[] serverChallenge = new byte[8];
		int flags;
		String name;
		byte[] clientSign;
		byte[] serverSign;
		RC4Engine clientSeal;
		RC4Engine serverSeal;
		int sendSequence;
		int receiveSequence;

		byte[] challenge(byte[] negotiate) {
			RANDOM.nextBytes(serverChallenge);
			// the client's choices among Unicode, NTLM, signing, sealing, extended session security, 128-bit and key exchange
			flags = le32(negotiate, 12) & 0xE0088235 | 0x00800000 | 0x00020000;
			byte[] target = "RDGATEWAY".getBytes(StandardCharsets.UTF_16LE);
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			av(info, 2, target);
			av(info, 1, target);
			av(info, 4, "localdomain".getBytes(StandardCharsets.UTF_16LE));
			av(info, 3, "localhost".getBytes(StandardCharsets.UTF_16LE));
			av(info, 7, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong((System.currentTimeMillis() + 11644473600000L) * 10000).array());
			av(info, 0, new byte[0]);
			ByteBuffer m = ByteBuffer.allocate(48 + target.length + info.size()).order(ByteOrder.LITTLE_ENDIAN);
			m.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
			m.putShort((short) target.length).putShort((short) target.length).putInt(48);
			m.putInt(flags).put(serverChallenge).putLong(0);
			m.putShort((short) info.size()).putShort((short) info.size()).putInt(48 + target.length);
			return m.put(target).put(info.toByteArray()).array();
		}

		static void av(ByteArrayOutputStream out, int id, byte[] value) {
			out.writeBytes(ByteBuffer.allocate(4 + value.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) id).putShort((short) value.length).put(value).array());
		}

		/** Checks the NTLMv2 response of an AUTHENTICATE message against the account; derives the session keys. */
		boolean authenticate(byte[] m) {
			try {
				int flags3 = le32(m, 60);
				String charset = (flags3 & 1) != 0 ? "UTF-16LE" : "US-ASCII";
				String domain = new String(field(m, 28), charset);
				name = new String(field(m, 36), charset);
				byte[] response = field(m, 20);
				if (!name.equalsIgnoreCase(user) || response.length < 48)
					return false;
				MD4Digest md4 = new MD4Digest();
				byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
				byte[] ntHash = new byte[16];
				md4.update(pw, 0, pw.length);
				md4.doFinal(ntHash, 0);
				byte[] ntowf2 = hmac(ntHash, (name.toUpperCase(Locale.ROOT) + domain).getBytes(StandardCharsets.UTF_16LE));
				byte[] proof = Arrays.copyOf(response, 16);
				byte[] blob = Arrays.copyOfRange(response, 16, response.length);
				if (!MessageDigest.isEqual(proof, hmac(ntowf2, concat(serverChallenge, blob))))
					return false;
				byte[] key = hmac(ntowf2, proof);
				byte[] encrypted = field(m, 52);
				if ((flags & 0x40000000) != 0 && encrypted.length == 16) {
					RC4Engine rc4 = rc4(key);
					rc4.processBytes(encrypted, 0, 16, key = new byte[16], 0);
				}
				if ((flags & 0x10) != 0) {
					clientSign = md5(key, "session key to client-to-server signing key magic constant\0");
					serverSign = md5(key, "session key to server-to-client signing key magic constant\0");
					clientSeal = rc4(md5(key, "session key to client-to-server sealing key magic constant\0"));
					serverSeal = rc4(md5(key, "session key to server-to-client sealing key magic constant\0"));
				}
				return true;
			} catch (Exception e) {
				log("NTLM: " + e);
				return false;
			}
		}

		byte[] sign(byte[] message, int offset, int length) {
			byte[] checksum = checksum(serverSign, serverSeal, sendSequence, message, offset, length);
			return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(1).put(checksum).putInt(sendSequence++).array();
		}

		boolean verify(byte[] message, int offset, int length, byte[] signature) {
			ByteBuffer s = ByteBuffer.wrap(signature).order(ByteOrder.LITTLE_ENDIAN);
			int sequence = s.getInt(12);
			byte[] checksum = checksum(clientSign, clientSeal, receiveSequence, message, offset, length);
			return s.getInt(0) == 1 && sequence == receiveSequence++ && MessageDigest.isEqual(checksum, Arrays.copyOfRange(signature, 4, 12));
		}

		static byte[] checksum(byte[] key, RC4Engine seal, int sequence, byte[] message, int offset, int length) {
			try {
				Mac mac = Mac.getInstance("HmacMD5");
				mac.init(new SecretKeySpec(key, "HmacMD5"));
				mac.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sequence).array());
				mac.update(message, offset, length);
				byte[] out = new byte[8];
				seal.processBytes(mac.doFinal(), 0, 8, out, 0);
				return out;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		static byte[] field(byte[] m, int at) {
			int length = le16(m, at);
			int offset = le32(m, at + 4);
			return Arrays.copyOfRange(m, offset, offset + length);
		}

		static byte[] hmac(byte[] key, byte[] data) throws Exception {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key, "HmacMD5"));
			return mac.doFinal(data);
		}

		static byte[] md5(byte[] key, String magic) throws Exception {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(key);
			return md5.digest(magic.getBytes(StandardCharsets.US_ASCII));
		}

		static RC4Engine rc4(byte[] key) {
			RC4Engine rc4 = new RC4Engine();
			rc4.init(true, new KeyParameter(key));
			return rc4;
		}
	}

	// ---- helpers

	static int le16(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
	}

	static int le32(byte[] b, int at) {
		return le16(b, at) | le16(b, at + 2) << 16;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/** A GUID in its little-endian wire form, as text. */
	static String uuid(byte[] b, int at) {
		ByteBuffer g = ByteBuffer.wrap(b, at, 16).order(ByteOrder.LITTLE_ENDIAN);
		return String.format("%08x-%04x-%04x-%02x%02x-%02x%02x%02x%02x%02x%02x", g.getInt(), g.getShort(), g.getShort(),
				b[at + 8], b[at + 9], b[at + 10], b[at + 11], b[at + 12], b[at + 13], b[at + 14], b[at + 15]);
	}

	static void quietClose(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
