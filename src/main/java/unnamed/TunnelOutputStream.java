/*
 * OutputStream that sends written bytes through TsProxyClient.sendToServer on one tunnel channel.
 * Single-byte writes reuse a one-byte array, and an empty write sends nothing. An interruption
 * becomes an IOException, and a nonzero send result is raised through TsgProvider.throwError.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class TunnelOutputStream extends OutputStream {
  private byte[] singleByte = new byte[1];
  private TsProxyClient owner;
  private TsProxyClient.ContextHandle channel;

  public TunnelOutputStream(TsProxyClient owner, TsProxyClient.ContextHandle channel) {
    this.owner = owner;
    this.channel = channel;
  }

  @Override
  public final void write(int value) throws IOException {
    this.singleByte[0] = (byte)value;
    this.write(this.singleByte, 0, 1);
  }

  @Override
  public final void write(byte[] bytes, int offset, int length) throws IOException {
    if(bytes == null) {
      throw new NullPointerException();
    } else if(offset < 0 || offset > bytes.length || length < 0 || offset + length > bytes.length || offset + length < 0) {
      throw new IndexOutOfBoundsException();
    } else if(length != 0) {
      int result;
      try {
        result = this.owner.sendToServer(this.channel, bytes, offset, length);
      } catch (InterruptedException e) {
        e.printStackTrace();
        throw new IOException(e.getMessage());
      }

      if(result != 0) {
        TsgProvider.throwError(result);
      }
   }
  }
}
