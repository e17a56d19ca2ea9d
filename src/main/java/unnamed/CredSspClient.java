package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.x224.X224Layer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public final class CredSspClient
{
	/**
	 * Class for holding the reference to the used X224 layer object for
	 * authentication.
	 */
	public static final class ProtocolLayerHolder
	{
		public X224Layer layer;

		public ProtocolLayerHolder(X224Layer layer)
		{
			this.layer = layer;
		}
	}

	/**
	 * Helper class for a generic worker thread which executes the run method
	 * of a weakly referenced Runnable object.
	 */
	static final class WorkerThread extends Thread
	{
		/**
		 * Only a weak reference is held. The creator must keep the target strongly reachable until
		 * run() starts, or get() may return null.
		 */
		private WeakReference<Runnable> target;

		public WorkerThread(Runnable target, String name)
		{
			super(name);
			this.target = new WeakReference<Runnable>(target);
		}

		@Override
		public final void run()
		{
			this.target.get().run();
		}
	}

	/**
	 * writeTsRequest omits null fields. readTsRequest leaves absent fields null.
	 */
	public static final class TsRequest
	{
		public byte[][] negoTokens;
		public byte[] authInfo;
		public byte[] pubKeyAuth;
	}

	public CredSspClient()
	{

	}

	/**
	 * authenticate waits on each thread object until the matching flag turns true.
	 */
	public WorkerThread writingThread;
	public WorkerThread readingThread;
	boolean writeDone;
	boolean readDone;

	/**
	 * Authenticates to a remote RDP server using CredSSP with NTLM and then
	 * sends the credentials. Throws an RdplibException if the reply to the
	 * challenge response cannot be read or if the public key echoed by the
	 * server does not match.
	 *
	 * @param publicKey
	 *            the source of the public key of the server's TLS certificate
	 * @param securityContext
	 *            the holder of the layer used for the error message when the
	 *            reply to the challenge response cannot be read
	 * @param useThreads
	 *            whether the first request is written and its reply read on
	 *            separate threads
	 */
	public void authenticate(String domain, String userName, String password, ByteSource publicKey,
			Asn1OutputStream downstream, DerParser upstream,
			String workstation, ProtocolLayerHolder securityContext, boolean useThreads)
	{
		try
		{
			// /////////////// THIS IS THE AUTHENTICATION CODE ///////////////////

			// Create the NTLM authentication object
			NtlmV2Context ntlm = new NtlmV2Context();

			// Create the CredSSP message
			TsRequest request = new TsRequest();

			// // Negotiation message included in the request
			request.negoTokens = new byte[1][];
			request.negoTokens[0] = ntlm.createNegotiateMessage(

					0x60080030, null, null);

			// Set all other tokens to null
			request.authInfo = null;
			request.pubKeyAuth = null;

			// Send the message to the server
			final TsRequest[] response =
			{ null };
			// Without threads, the write and the read run one after the other on the caller's
			// thread.
			if (useThreads == false)
			{
				writeTsRequest(request, downstream);
				downstream.flush();

				// Wait for the response
				response[0] = readTsRequest(upstream);
			}
			else
			{
				final IOException[] writeException =
				{ null };

				CredSspWritingThread writingWorker = new CredSspWritingThread(this, request, downstream, writeException);
				this.writingThread = new WorkerThread(writingWorker, "CredSSP Writing Thread");
				synchronized (writingWorker)
				{
					// The flag is cleared before start(), so the wait loop below cannot see a
					// stale true.
					this.writeDone = false;
					this.writingThread.start();
					// Wait for the thread to signal that it has already entered the synchronized code. Otherwise the next code can get executed first.
					writingWorker.wait();
				}
				final IOException[] readException =
				{ null };
				CredSspReadTask readingWorker = new CredSspReadTask(this, response, upstream, readException);
				this.readingThread = new WorkerThread(readingWorker, "CredSSP Reading Thread");
				synchronized(readingWorker)
				{
					this.readDone = false;
					this.readingThread.start();
					// Wait for the thread to signal that it has already entered the synchronized code. Otherwise the next code can get executed first.
					readingWorker.wait();
				}
				
				// The write is awaited and its failure thrown before the read's result is looked
				// at.
				synchronized(this.writingThread)
				{
					while(this.writeDone == false)
					{
						this.writingThread.wait();
					}
				}
				if (writeException[0] != null)
				{
					// Worker failures are rethrown on the caller's thread.
					throw writeException[0];
				}

				synchronized(this.readingThread)
				{
					while(this.readDone == false)
					{
						this.readingThread.wait();
					}
				}
				if (readException[0] != null)
				{
					throw readException[0];
				}
			}
			synchronized(response)
			{
				// Exactly one token is accepted. It carries the server's challenge used below.
				if (response[0].negoTokens.length != 1)
				{
					throw new RuntimeException("Unexpected lnumber of negotokens in CredSSP TSRequest: " +
										response[0].negoTokens.length);
				}
			}

			// // Create the challenge response message
			request = new TsRequest();

			// // Negotiation message included again
			request.negoTokens = new byte[1][];
			request.negoTokens[0] = ntlm.processChallenge(
					response[0].negoTokens[0], domain, userName, password,
					workstation);

			// Set all other tokens to null
			request.authInfo = null;

			// Get the public key of the server's certificate
			byte[] clientPubKey = publicKey.getBytes();

			// / Calculate the pubkeyauth element
			request.pubKeyAuth = new byte[clientPubKey.length + 16];
			// Layout: a 16-byte signature at offset 0 followed by the sealed key, hence length +
			// 16.
			ntlm.seal(clientPubKey, request.pubKeyAuth, clientPubKey.length);
			byte[] pubKeyAuthSignature = ntlm.sign(clientPubKey, 0,
					clientPubKey.length);
			System.arraycopy(pubKeyAuthSignature, 0, request.pubKeyAuth, 0, 16);

			// Send the message to the server
			writeTsRequest(request, downstream);
			downstream.flush();

			// Wait for the reply
			TsRequest reply;
			try
			{
				reply = readTsRequest(upstream);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A failed read of this reply becomes an RdplibException built from the layer's
				// security context.
				throw new RdplibException(X224Layer.getSecurityContext(securityContext.layer));
			}
			if (reply.pubKeyAuth == null)
			{
				throw new RuntimeException(
						"CredSSP TSRequest does not have the expected pubKeyAuth");
			}

			// // Decrypt the public key echo in place, after the 16 byte signature
			byte[] pubKeyAuth = reply.pubKeyAuth;
			int encryptedLength = reply.pubKeyAuth.length - 16;
			// Per the message below, decryption needs flag 0x20 in negotiatedFlags.
			if ((ntlm.negotiatedFlags & 0x20) == 0)
			{
				System.err.println("Request to decrypt when the sealing was not negotiated");
				throw new RuntimeException();
			}
			// Decrypts in place from offset 16, leaving the 16 signature bytes untouched.
			ntlm.serverSealCipher.transferBytes(pubKeyAuth, 16, pubKeyAuth, 16, encryptedLength);

			// // Verify the signature of the public key echo
			ByteBuffer byteBuffer = ByteBuffer.wrap(reply.pubKeyAuth, 0, 16);
			// The 16 signature bytes are read little-endian and verified against the decrypted
			// echo.
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			ntlm.verify(reply.pubKeyAuth, 16, reply.pubKeyAuth.length - 16,
					byteBuffer);

			// Compare the public key
			byte[] decryptedPubKey = new byte[reply.pubKeyAuth.length - 16];
			System.arraycopy(reply.pubKeyAuth, 16, decryptedPubKey, 0, decryptedPubKey.length);
			// The echo must equal the sent key with its first byte plus one. Subtracting 1 undoes
			// this: 0x30 is echoed as 0x31, and 0xFF wraps to 0x00 and back.
			decryptedPubKey[0] = (byte) (((int)decryptedPubKey[0]) - 1);
			// On a mismatch the method throws before any credentials are built or sent.
			if (Arrays.equals(clientPubKey, decryptedPubKey) == false)
			{
				throw new RdplibException(
						"The public key received from the server during CredSSP authentication does not match the public key received from the server in SSL certificate.");
			}

			// /////////////// THIS IS THE AUTHENTICATION CODE ///////////////////

			// // The server has been verified, send the credentials
			// Construct the OCTETSTRING with the DER encoding of TSCredentials
			DefaultSession sequenceElement1 = new DefaultSession();
			TaggedObjectEncoder elementTagged1 = new TaggedObjectEncoder(0,
					new DEROctetString(domain.getBytes("UTF-16LE")));
			sequenceElement1.items.addElement(elementTagged1);

			TaggedObjectEncoder elementTagged2 = new TaggedObjectEncoder(1,
					new DEROctetString(userName.getBytes("UTF-16LE")));
			sequenceElement1.items.addElement(elementTagged2);

			TaggedObjectEncoder elementTagged3 = new TaggedObjectEncoder(2,
					new DEROctetString(password.getBytes("UTF-16LE")));
			sequenceElement1.items.addElement(elementTagged3);

			// tmpOut is reset and reused below. toByteArray copies, so creds stay intact.
			ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
			Asn1OutputStream output = new Asn1OutputStream(tmpOut);
			output.writeObject(new DERSequence(sequenceElement1));
			output.flush();
			byte[] creds = tmpOut.toByteArray();

			// Create the authentication message
			DefaultSession sequenceElement2 = new DefaultSession();
			// The outer sequence has tag 0 holding the integer 1 and tag 1 holding the credential
			// encoding built above.
			TaggedObjectEncoder elementTagged4 = new TaggedObjectEncoder(0,
					new Asn1Integer(1));
			sequenceElement2.items.addElement(elementTagged4);

			TaggedObjectEncoder elementTagged5 = new TaggedObjectEncoder(1,
					new DEROctetString(creds));
			sequenceElement2.items.addElement(elementTagged5);

			tmpOut.reset();
			output.writeObject(new DERSequence(sequenceElement2));
			output.flush();
			byte[] authBytes = tmpOut.toByteArray();

			// // Construct the CredSSP message
			request = new TsRequest();

			// // Encrypt the credentials and include the result in the message
			request.authInfo = new byte[authBytes.length + 16];
			// Same layout as pubKeyAuth: the signature in the first 16 bytes, the sealed data
			// after it.
			ntlm.seal(authBytes, request.authInfo, authBytes.length);
			byte[] authInfoSignature = ntlm
					.sign(authBytes, 0, authBytes.length);
			System.arraycopy(authInfoSignature, 0, request.authInfo, 0, 16);

			// // Send the message to the server
			writeTsRequest(request, downstream);
			downstream.flush();
		}
		catch (Throwable thrown)
		{
			// Checked exceptions such as IOException and RdplibException escape unwrapped,
			// although authenticate declares none.
			throw sneakyThrow(thrown);
		}
	}

	protected static void writeTsRequest(TsRequest request, Asn1OutputStream out)
			throws IOException
	{
		// Add the version
		DefaultSession sequenceElement1 = new DefaultSession();
		// Version 2 is always written first. Fields with tags 1, 2 and 3 follow in that order and
		// are skipped when null.
		TaggedObjectEncoder elementTagged1 = new TaggedObjectEncoder(0,
				new Asn1Integer(2));
		sequenceElement1.items.addElement(elementTagged1);

		// Add the message
		if (request.negoTokens != null)
		{
			// Create a container for the list of sequence elements
			DefaultSession sequenceElement1b = new DefaultSession();

			// Add the list of tokens
			for (int tokenIndex = 0; tokenIndex < request.negoTokens.length; tokenIndex++)
			{
				// Create the tagged data
				DefaultSession sequenceElement2 = new DefaultSession();

				// Each token becomes SEQUENCE { [0] OCTET STRING } inside the tag 1 sequence.
				TaggedObjectEncoder elementTagged2 = new TaggedObjectEncoder(0,
						new DEROctetString(request.negoTokens[tokenIndex]));
				sequenceElement2.items.addElement(elementTagged2);

				// Create the sequence containing the tagged data
				DERSequence sequenceElement3b = new DERSequence(sequenceElement2);

				// Add the sequence to the NegoDataItem
				sequenceElement1b.items.addElement(sequenceElement3b);
			}

			TaggedObjectEncoder elementTagged1b = new TaggedObjectEncoder(1, new DERSequence(
					sequenceElement1b));
			sequenceElement1.items.addElement(elementTagged1b);
		}

		// Add the authentication token information tagged element
		if (request.authInfo != null)
		{
			TaggedObjectEncoder elementTagged3 = new TaggedObjectEncoder(2,
					new DEROctetString(request.authInfo));
			sequenceElement1.items.addElement(elementTagged3);
		}

		// Add the public key tagged element
		if (request.pubKeyAuth != null)
		{
			TaggedObjectEncoder elementTagged4 = new TaggedObjectEncoder(3,
					new DEROctetString(request.pubKeyAuth));
			sequenceElement1.items.addElement(elementTagged4);
		}

		// Write the message
		out.writeObject(new DERSequence(sequenceElement1));
	}

	public static TsRequest readTsRequest(DerParser in) throws IOException
	{
		// Parse the stream to get the credssp structure instance
		AsnSequenceArray credSspStructure = (AsnSequenceArray) in.readObject();

		// Temporary NTLM message holder
		List<byte[]> negoTokenList = new ArrayList<byte[]>();

		// Fill the credssp structure
		TsRequest request = new TsRequest();
		TaggedValue taggedData;
		// Every element must be tagged 0-5. Any other tag rejects the whole message.
		for (Enumeration iterator = credSspStructure
				.new ElementEnumeration((byte) 0); iterator.hasMoreElements();)
		{
			// Each data in the structure should be tagged object
			Object element = iterator.nextElement();
			if (element != null && !(element instanceof TaggedValue))
			{
				throw new IllegalArgumentException("unknown object in getInstance");
			}
			taggedData = (TaggedValue) element;
			switch (taggedData.tag)
			{
				case 0: // version
				{
					// Get the number
					Asn1Integer versionElement = Asn1Integer
							.getInstance(taggedData.inner != null ? taggedData.inner
									.toAsn() : null);
					// Read as a signed big-endian two's complement integer.
					int version = (new BigInteger(versionElement.bytes)).intValue();

					// Check the supported version
					if (version < 2)
					{
						System.err
								.println("Received CredSSP structure TSRequest with unsupported verion: "
										+ version);
					}
					break;
				}
				case 1: // negoTokens
				{
					// Get the array of NegoDataItems
					AsnSequenceArray negoDataItemArray = AsnSequenceArray
							.fromTagged(taggedData);

					// Loop through the items
					for (Enumeration negoDataItemIterator = negoDataItemArray.new ElementEnumeration(
							(byte) 0); negoDataItemIterator.hasMoreElements();)
					{
						Object item = negoDataItemIterator.nextElement();
						if (item != null && !(item instanceof AsnSequenceArray))
						{
							throw new IllegalArgumentException("unknown object in getInstance");
						}
						// Only the first element of each item is read. Any further elements are
						// ignored.
						AsnSequenceArray negoDataItem = (AsnSequenceArray) item;

						// Only the first element of the sequence is the nego token
						Enumeration negoDataItemContent = negoDataItem.new ElementEnumeration(
								(byte) 0);

						// Make sure one byte token exists in the sequence
						if (negoDataItemContent.hasMoreElements() == false)
						{
							throw new RuntimeException(
									"incorrect format of the NegoData element");
						}

						// The first item is the tagged octetstring, containing the NTLM message
						Object content = negoDataItemContent.nextElement();
						if (content != null && !(content instanceof AsnSequenceArray))
						{
							throw new IllegalArgumentException("unknown object in getInstance");
						}
						AsnSequenceArray taggedNegoDataSequence = (AsnSequenceArray) content;

						Enumeration taggedNegoDataItem = taggedNegoDataSequence.new ElementEnumeration(
								(byte) 0);

						// Make sure one byte token exists in the sequence
						if (taggedNegoDataItem.hasMoreElements() == false)
						{
							throw new RuntimeException(
									"incorrect format of the NegoData element");
						}

						// Get the octetstring element
						Asn1ByteString stringElement = Asn1ByteString
								.getInstance(taggedNegoDataItem.nextElement());

						negoTokenList.add(stringElement.getOctets());
					}
					break;
				}
				case 2: // authInfo
				{
					// Get the octetstring element
					Asn1ByteString stringElement = Asn1ByteString
							.getInstance(taggedData);

					// authInfo and pubKeyAuth stay null when their tags are absent.
					request.authInfo = stringElement.getOctets();
					break;
				}
				case 3: // pubKeyAuth
				{
					// Get the octetstring element
					Asn1ByteString stringElement = Asn1ByteString
							.getInstance(taggedData);

					request.pubKeyAuth = stringElement.getOctets();
					break;
				}
				case 4: // errorCode
				case 5: // clientNonce
					// Newer servers send these to a version 2 client too; they are not used here
					break;
				default:
				{
					throw new IllegalArgumentException("illegal tag");
				}
			}
		}

		// Make sure the number of negoTokens is correct
		if (negoTokenList.size() > 0)
		{
			// negoTokens is left null, not empty, when no token was read.
			request.negoTokens = (byte[][]) negoTokenList
					.toArray(new byte[0][]);
		}

		return request;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased, so the original throwable is thrown unchanged. The return type only
		// lets callers write "throw".
		throw (T) thrown;
	}
}
