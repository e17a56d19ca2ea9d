/*
 * Carries a connection over a socket: open waits for an active network, then connects and wraps
 * the socket in buffered data streams. Connecting and each read run as tasks on one single-thread
 * executor while the calling thread blocks on the result; write goes straight to the output stream
 * and flushes. getBytes extracts data from the TLS peer's public key, and close shuts the socket
 * and then the executor.
 */
package unnamed;

import android.net.NetworkInfo;

import com.fenreto.rdplib.NetworkAddress;
import com.fenreto.rdplib.RdplibException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;

public final class SocketTransport implements RdpChannel, ByteSource {
   private static final byte[] lookupBytes = new byte[]{44, -45, 97, 101, -1, -18, 44, -44, 8, -15, 8, -4, -2, 6, -24, 18, 48, -72, 11, -1, -21, 0, 6, -14, -8, 72, -37, -40, 16, -13, 0, 3, 21, -29, -23};
   public Socket socket;
   public DataOutputStream output;
   public DataInputStream input;
   public String serverName;
   public int port;
   /**
    * With one worker thread, the connect task and every read task run one at a time in the order
    * they were submitted.
    */
   private final ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
   final int connectionId;
   private final ConnectionListener connectivityManager;
   final NetworkAddress[] addresses;

   public SocketTransport(int connectionId, ConnectionListener connectivityManager, NetworkAddress[] addresses) {
      this.connectionId = connectionId;
      this.connectivityManager = connectivityManager;
      this.addresses = addresses;
   }

   @Override
   public final void open() throws RdplibException, IOException, InterruptedException {
      ConnectionListener listener = this.connectivityManager;

      NetworkInfo networkInfo;
      // The loop has no retry limit and checks every 500 ms; the sleep can end it with an
      // InterruptedException.
      do {
         networkInfo = listener.connectivityManager.getActiveNetworkInfo();
         if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            try {
               IOException connectError;
               // The connect task returns an IOException rather than throwing it; a non-null
               // result becomes an RdplibException carrying its message.
               if ((connectError = (IOException)this.connectExecutor.submit(new SocketConnector(this)).get()) != null) {
                  throw new RdplibException("Unable to connect: " + connectError.getMessage());
               }

               this.input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
               this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
               return;
            } catch (ExecutionException e) {
               Throwable cause;
               if ((cause = e.getCause()) instanceof IOException) {
                  throw (IOException)cause;
               }

               if (cause instanceof InterruptedException) {
                  throw (InterruptedException)cause;
               }

               if (cause instanceof RdplibException) {
                  throw (RdplibException)cause;
               }

               throw new RuntimeException(e);
            }
         }

         // Wait until a network connection becomes available
         Thread.sleep(500L);
      } while(true);
   }

   @Override
   public final byte[] getBytes() throws Throwable {
      // The socket must be an SSLSocket; the key comes from the first certificate in the peer's
      // chain.
      PublicKey publicKey = ((SSLSocket)this.socket).getSession().getPeerCertificates()[0].getPublicKey();

      byte[] result;
      try {
         // The class and method names are built at run time by unscramble. The method is then
         // invoked reflectively on the key with no arguments and returns a byte array.
         Class<?> targetClass = Class.forName(unscramble(-lookupBytes[4], lookupBytes[8], lookupBytes[21]).intern());
         byte first = lookupBytes[21];
         byte second = lookupBytes[4];
         Method method = targetClass.getMethod(unscramble(first, second, -second).intern());
         result = (byte[])method.invoke(publicKey);
      } catch (Throwable e) {
         throw e.getCause();
      }

      // The bytes are parsed as DER. Element 1 of the top-level sequence must be a bit string, and
      // its data is returned.
      return ((BitString)((AsnSequenceArray)(new DerParser(result)).parse()).getObjectAt(1)).data;
   }

   @Override
   public final void close() throws IOException {
      try {
         if (this.socket != null) {
            this.socket.close();
         }
      } finally {
         // In finally, so the executor is stopped even when closing the socket throws.
         this.connectExecutor.shutdownNow();
      }

   }

   @Override
   public final void read(ByteBuffer buffer) throws IOException, InterruptedException {
      try {
         byte[] bytes = buffer.array();
         int position = buffer.position();
         int count = buffer.remaining();
         // A negative count from the read task means end of stream and becomes an IOException;
         // otherwise the buffer's position moves past the bytes read.
         if ((count = (Integer)this.connectExecutor.submit(new StreamReader2(this, bytes, position, count)).get()) < 0) {
            throw new IOException("The server closed the connection");
         } else {
            ((Buffer)buffer).position(position + count);
         }
      } catch (ExecutionException e) {
         Throwable cause;
         if ((cause = e.getCause()) instanceof IOException) {
            throw (IOException)cause;
         } else if (cause instanceof InterruptedException) {
            throw (InterruptedException)cause;
         } else {
            throw new RuntimeException(e);
         }
      }
   }

   @Override
   public final void write(ByteBuffer buffer) throws IOException {
      // Sends the bytes between position and limit without moving the buffer's position, then
      // flushes so nothing waits in the buffered stream.
      this.output.write(buffer.array(), buffer.position(), buffer.remaining());
      this.output.flush();
   }

   @Override
   public final String getName() {
      return this.serverName;
   }

   @Override
   public final int getId() {
      return this.port;
   }

   /**
    * Builds a string of 23 - 13 * lengthSelector bytes, for example 10 when lengthSelector is 1.
    * The first byte is start * 3 + 103. Each following byte is the previous one minus the table
    * byte at the next index, starting from index + 5, minus 3. Each byte becomes one char with a
    * zero high byte.
    */
   private static String unscramble(int start, int index, int lengthSelector) {
      int position = 0;
      byte[] table = lookupBytes;
      int length = 23 - lengthSelector * 13;
      int value = start * 3 + 103;
      int tableIndex = index + 4;
      byte[] result = new byte[length];
      int last = length - 1;

      while(true) {
         ++tableIndex;
         result[position] = (byte)value;
         if (position == last) {
            return new String(result, 0);
         }

         ++position;
         value = -table[tableIndex] + value - 3;
      }
   }
}
