/*
 * Represents a three-byte response whose only handled content is its flags. parse accepts only
 * zero flags, write emits nothing, and accept logs a failed response.
 */
package unnamed;

/**
 * Format list response PDU.
 */
public final class FormatListResponseBlock extends BinaryStructure {
  private boolean failFlagReceived = false;

  @Override
  public int size() {
    return 2 + 1;
  }

  @Override
  public int write(GrowableByteBuffer writer) {
    return 0;
  }

  @Override
  public int parse(ReceivingBuffer reader, int offset, int responseFlags) {
    // Any nonzero flags value makes parse throw; with zero it consumes no bytes and returns
    // offset.
    if (responseFlags != 0)
      throw new RuntimeException();

    return offset;
  }

  @Override
  public void accept(ClipboardChannel visitor, int responseFlags) {
    // bit 2 marks a failed response
    final boolean succeeded = 0 == (responseFlags & 2);
    if(!succeeded)
      System.err.println("received FormatListResponsePdu with CB_RESPONSE_FAIL flag");
  }

}
