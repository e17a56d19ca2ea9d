/*
 * Mutable holder of ten public int fields, all starting at zero, with no methods.
 */
package unnamed;

public final class FiveIntHolder {
  public int first = 0;
  public int second = 0;
  public int third = 0;
  public int fourth = 0;
  public int fifth = 0;
  // MCS Send Data Indication fields
  public int initiator = 0;
  public int channelId = 0;
  public int dataPriority = 0;
  public int segmentation = 0;
  public int length = 0;

}
