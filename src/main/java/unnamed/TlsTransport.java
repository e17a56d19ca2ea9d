/*
 * Client-side TLS layer over another RdpChannel, built on SSLEngine. write wraps plaintext into
 * netOut and forwards the ciphertext to the inner transport. read drains buffered plaintext, pulls
 * ciphertext into netIn, unwraps it into appIn and copies the plaintext to the caller. The
 * handshake is driven by these calls: delegated tasks run inline, and a handshake state that the
 * current direction cannot serve causes a 100 ms sleep before retrying. Every wrap, unwrap and
 * task fetch locks the engine. write is also synchronized on this, but read is not.
 */
package unnamed;

import com.fenreto.rdplib.CertificateManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.conscrypt.OpenSSLProvider;

public final class TlsTransport implements RdpChannel, ByteSource
{
    /**
     * Delta table read by decodeString; getBytes also takes its seeds from entries of this table.
     */
    private static final byte[] lookupBytes = { 24, -86, 84, -19, 1, 18, -44, 44, -8, 15, -8, 4, 2, -6, 24, -18, -48, 72, -11, 1,
            21, 0, -6, 14, 8, -72, 37, 40, -16, 13, 0, -3, -21, 29, 23 };
    private final RdpChannel       transport;
    private final SSLEngine        engine;
    /**
     * Holds received ciphertext in fill mode between calls; unwrap leftovers stay at the front
     * after compact.
     */
    private final ByteBuffer       netIn;
    /**
     * Holds decrypted bytes not yet handed to a caller; it is replaced by a larger buffer on
     * BUFFER_OVERFLOW, hence not final.
     */
    private       ByteBuffer       appIn;
    private final ByteBuffer       netOut;
    
    public TlsTransport(CertificateManager certificateManager, RdpChannel transport, OpenSSLProvider openSslProvider) throws KeyManagementException, NoSuchAlgorithmException
    {
        this.transport = transport;
        // When no CertificateManager is given, TrustAllManager is used instead of a
        // ServerTrustManager keyed by the transport's name.
        TrustManager trustManager = 
            certificateManager != null 
                ? new CertificateManager.ServerTrustManager(certificateManager, this.transport.getName()) 
                : new TrustAllManager();
        SSLContext sslContext;
        
        if (openSslProvider != null) {
            try {
                sslContext = SSLContext.getInstance("TLS", openSslProvider.getName());
            } catch (NoSuchProviderException e) {
                // A missing provider is turned into an unchecked exception, since the constructor
                // does not declare NoSuchProviderException.
                throw new RuntimeException(e);
            }
        } else {
            sslContext = SSLContext.getInstance("TLS");
        }
        
        // No key managers (so no client certificate) and the default random source.
        sslContext.init(null, new TrustManager[] { trustManager }, null);
        
        // The transport's name and id are given as the peer host and port hints for the engine.
        this.engine = sslContext.createSSLEngine(this.transport.getName(), this.transport.getId());
        this.engine.setUseClientMode(true);
        
        SSLSession session = this.engine.getSession();
        // Buffers start at the session's reported packet and application sizes; appIn can grow
        // later in read.
        this.netIn = ByteBuffer.allocate(session.getPacketBufferSize());
        this.appIn = ByteBuffer.allocate(session.getApplicationBufferSize());
        this.netOut = ByteBuffer.allocate(session.getPacketBufferSize());
    }
    @Override
    public final void open() {}

    @Override
    public final void close() throws IOException, InterruptedException {
        // Only the inner transport is closed; no TLS close message is wrapped here.
        this.transport.close();
    }

    @Override
    public final synchronized void write(ByteBuffer bufferToWrite) throws IOException, InterruptedException {
        SSLEngineResult result;
        do
        {
            synchronized (engine)
            {
                result = engine.wrap(bufferToWrite, netOut);
            }
            switch (result.getStatus())
            {
            case OK:
                if (result.bytesProduced() > 0)
                {
                    // netOut is flipped for the inner write and compacted back, so it returns to
                    // fill mode with any unwritten bytes kept at the front.
                    netOut.flip();
                    this.transport.write(netOut);
                    netOut.compact();
                }           
                switch (result.getHandshakeStatus())
                {
                    case NOT_HANDSHAKING:
                    case FINISHED: 
                        break;
                    case NEED_UNWRAP:
                        // write never unwraps, so it waits 100 ms and retries while read calls
                        // consume the peer's handshake messages.
                        Thread.sleep(100);
                        break;
                    case NEED_TASK:
                        Runnable runnableTask;
                        // Runs every pending delegated task on this thread until getDelegatedTask
                        // returns null.
                        do {                                
                            synchronized (engine)
                            {
                                runnableTask = engine.getDelegatedTask();
                            }
                            if (runnableTask != null)
                                runnableTask.run();

                        } while( runnableTask != null );                            
                        break;
                    case NEED_WRAP:
                        // NOP
                        break;
                    default:
                        throw new RuntimeException("Unexpected handshake status: " + result.getHandshakeStatus() );
                }
                break;
            case BUFFER_OVERFLOW:
                throw new RuntimeException();
            case BUFFER_UNDERFLOW:
                throw new RuntimeException();
            case CLOSED:
                throw new IOException("Connection is closed");
            default:
                throw new RuntimeException("Unexpected status: " + result.getStatus() );
            }
        }
        while ( bufferToWrite.hasRemaining() );
    }

    /**
     * Flips appIn, copies the smaller of its content and the caller's space, then compacts. For
     * example, with 10 buffered bytes and 4 free in buffer, 4 are copied and the other 6 move to
     * the front. Reading from array index 0 works because compact always leaves the data starting
     * at index 0.
     */
    private void drainAppBuffer(ByteBuffer buffer)
    {
        appIn.flip();
        int bytesToCopy = Math.min(appIn.remaining(), buffer.remaining());
        if (bytesToCopy > 0)
        {
            buffer.put(appIn.array(), 0, bytesToCopy);
            appIn.position(appIn.position() + bytesToCopy); 
        }
        appIn.compact();
    }

    @Override
    public final void read( ByteBuffer buffer ) throws IOException, InterruptedException {
        drainAppBuffer(buffer);        
        if (buffer.hasRemaining()) {
            boolean needMoreData = false;
            SSLEngineResult unwrapResult;
            do
            {
                // New ciphertext is read only when netIn is empty or the last unwrap reported
                // underflow; otherwise leftover bytes from an earlier read are tried first.
                if (netIn.position() == 0 || needMoreData)
                {
                    this.transport.read(netIn);
                    needMoreData = false;
                }
                netIn.flip();
                
                synchronized (this.engine)
                {
                    unwrapResult = this.engine.unwrap(netIn, appIn);
                }                           
                // Compacting right after unwrap keeps netIn in fill mode, which the position check
                // and the next transport read rely on.
                netIn.compact();
                
                switch (unwrapResult.getStatus())
                {
                case OK:                            
                    break;

                case BUFFER_UNDERFLOW:
                    needMoreData = true;
                    break;              
                case BUFFER_OVERFLOW:
                        ByteBuffer old = appIn;
                        // Grows appIn by 3000 bytes and copies the existing plaintext across; the
                        // loop then retries the unwrap into the larger buffer.
                        appIn = ByteBuffer.allocate(appIn.capacity() + 3000);
                        old.flip();
                        appIn.put(old);
                    break;
                case CLOSED:
                    throw new IOException("Connection is closed");
                default:
                    throw new RuntimeException("Unexpected status: " + unwrapResult.getStatus() );
                }

                switch (unwrapResult.getHandshakeStatus())
                {
                case NOT_HANDSHAKING:
                    break;                                        
                case FINISHED:
                    break;
                case NEED_UNWRAP:
                    break;
                case NEED_WRAP:
                    // read never wraps, so it waits 100 ms for a write call to send the handshake
                    // data the engine needs.
                    Thread.sleep(100);
                    break;                            
                case NEED_TASK:
                    Runnable runnableTask;
                    do {
                        synchronized (engine)
                        {
                            runnableTask = engine.getDelegatedTask();
                        }
                        if (runnableTask != null)
                            runnableTask.run();
                        
                    } while( runnableTask != null );                                    
                    break;
                default:
                    throw new RuntimeException("Unexpected handshake status: " + unwrapResult.getHandshakeStatus() );
                }

            } while( unwrapResult.bytesProduced() == 0 );        
            drainAppBuffer(buffer);
        }
    }   
    
    @Override
    public final byte[] getBytes() throws Throwable {
        SSLSession session = this.engine.getSession();
        PublicKey publicKey = session.getPeerCertificates()[0].getPublicKey();
        // The encoded form is obtained via reflection, then the bit string at index 1 is extracted.
        byte[] encoded;
        try {
            byte classSeed = lookupBytes[21];
            Class<?> keyClass = Class.forName(decodeString(classSeed, classSeed, classSeed).intern());
            byte methodSeed = lookupBytes[4];
            encoded = (byte[]) keyClass.getMethod(decodeString(methodSeed, methodSeed, methodSeed).intern(), (Class<?>[]) null)
                    .invoke(publicKey, (Object[]) null);
        } catch (Throwable t) {
            // Rethrows the exception raised inside the invoked method rather than the reflection
            // wrapper.
            throw t.getCause();
        }
        
        DerParser parser = new DerParser(encoded);
        AsnSequenceArray sequence = (AsnSequenceArray) parser.parse();
        BitString temp = (BitString)sequence.getObjectAt(1);
        return temp.data;
    }

    @Override
    public final String getName() {
        return this.transport.getName();
    }

    @Override
    public final int getId() {
        return this.transport.getId();
    }

    // Rebuilds a string from the table: each character is derived from the previous one.
    private static String decodeString(int indexSeed, int lengthSeed, int charSeed)
    {
        // A seed s gives 23 - 13s bytes, so seeds of 2 or more produce a negative size, e.g. s = 2
        // gives -3. The first byte is 106 - 3s, and the deltas are read from index 13 - 9s onward.
        int length = 23 - lengthSeed * 13;
        int code = 106 - charSeed * 3;
        int index = 12 - indexSeed * 9;
        int count = 0;
        byte[] table = lookupBytes;
        byte[] chars = new byte[length];
        while (true)
        {
            chars[count++] = (byte) code;
            if (count == length) break;
            index++;
            // Each later byte is the previous byte plus the table delta minus 3, truncated to a
            // byte when stored.
            code = table[index] + code - 3;
        }
        // The hibyte-0 String constructor maps each byte to char (b & 0xFF); the callers intern
        // the result.
        return new String(chars, 0);
    }
}
