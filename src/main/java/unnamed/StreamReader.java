package unnamed;

import java.io.IOException;

/**
 * reads values from an underlying stream.
 */
public interface StreamReader {
  int consume(int count) throws IOException, InterruptedException;
  /**
   * Only getArray declares no checked exceptions; every other read may fail on I/O or be
   * interrupted.
   */
  byte[] getArray();
  int readInt() throws IOException, InterruptedException;
  String readString(int length) throws IOException, InterruptedException;
  int readShort() throws IOException, InterruptedException;
  void skipBytes(int n) throws IOException, InterruptedException;
  int readByte() throws IOException, InterruptedException;
  byte[] readBytes(int bytesToRead) throws IOException, InterruptedException;
}
