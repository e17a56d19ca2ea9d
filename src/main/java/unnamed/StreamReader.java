package unnamed;

import java.io.IOException;

/**
 * reads values from an underlying stream.
 */
public interface StreamReader {
  int readIntAt(int index) throws IOException, InterruptedException;
  /**
   * Only readRemaining declares no checked exceptions; every other read may fail on I/O or be
   * interrupted.
   */
  byte[] readRemaining();
  int readInt() throws IOException, InterruptedException;
  String readString(int length) throws IOException, InterruptedException;
  int readShort() throws IOException, InterruptedException;
  void skipBytes(int n) throws IOException, InterruptedException;
  int readByte() throws IOException, InterruptedException;
  byte[] readBytes(int bytesToRead) throws IOException, InterruptedException;
}
