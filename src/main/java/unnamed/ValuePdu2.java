/*
 * Type-26 layer PDU carrying one 32-bit little-endian integer: decode reads it and returns offset
 * + 4, encode writes it, and process hands it to the RdpLayer.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;

import java.nio.ByteOrder;

public final class ValuePdu2 extends LayerHandler2
{
  private int value;

  public ValuePdu2()
  {
    this.value = 0;
  }

  public ValuePdu2(int value)
  {
    this.value = value;
  }

  @Override
  public final int getType()
  {
    return 26;
  }

  @Override
  public final int encode(GrowableByteBuffer target, int offset)
  {
    // encode passes offset + 4 to putIntLittleEndian and returns that same position.
    int i = offset + 4;
    target.putIntLittleEndian(i, this.value);
    return i;
  }

  @Override
  public final int decode(ReceivingBuffer source, int offset, int length)
  {
    source.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.value = source.buffer.getInt(offset);
    return offset + 4;
  }

  @Override
  public final void process(RdpLayer layer)
  {
    // The server's multifragment maximum request size.
    layer.multifragmentMaxRequestSize = this.value;
  }
}
