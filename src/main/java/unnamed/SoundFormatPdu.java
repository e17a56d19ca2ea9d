/*
 * Builds an outgoing PDU with id 3 whose body is a zero byte followed by the code of its
 * MessageType; the nested classes supply codes 33, 37, 69 and 4107.
 */
package unnamed;

/**
 * Send-only: read and handle throw, so this must never be handled as an incoming PDU.
 */
public final class SoundFormatPdu extends BaseHandshakePdu
{
  public MessageType messageType;

  public SoundFormatPdu()
  {
    super();
  }

  @Override
	public final int getId() {
		return 3;
	}

  @Override
	public final int write(final GrowableByteBuffer growableByteBuffer) {
		growableByteBuffer.ensureCapacity(0 + 1);
		growableByteBuffer.buffer.put(growableByteBuffer.buffer.capacity() - (0 + 1), (byte) 0);
		// Each call names the end of its field: a zero byte ending at 1, then the 4-byte
		// little-endian code ending at 5, which is the length returned. messageType must be set
		// before write is called.
		growableByteBuffer.putIntLittleEndian(5, messageType.getCode());
		return 5;
	}

  @Override
	public final int read(final ReceivingBuffer src, final int offset)
  {
    throw new RuntimeException();
  }

  @Override
	public final void handle(RailChannel railChannel) {
		throw new RuntimeException();
	}

  abstract static class MessageType
  {
    private boolean sent;

    public abstract int getCode();
  }

  static final class Code33Pdu extends MessageType
  {
    @Override
    public final int getCode()
    {
      return 33;
    }
  }

  static final class Code37Pdu extends MessageType
  {
    @Override
    public final int getCode()
    {
      return 37;
    }
  }

  static final class Code69Pdu extends MessageType
  {
    @Override
    public final int getCode()
    {
      return 69;
    }
  }

  static final class Code4107Pdu extends MessageType
  {
    @Override
    public final int getCode()
    {
      return 4107;
    }
  }
}
