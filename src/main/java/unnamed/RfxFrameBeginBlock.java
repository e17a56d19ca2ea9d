/*
 * Parses the frame-begin message of the RFX stream and checks it: codec id 1, channel 0 and
 * exactly one region are required. A valid message empties the parent's block list, so a new frame
 * starts with no rectangles.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;

/*
 * Handles the RFX Frame Begin block.
 */
public final class RfxFrameBeginBlock extends PairedByteBlock {
  private int frameIndex;
  private int numRegions;
  
  /**
   * Reads the frame index and the number of regions.
   */
  @Override
  protected final void readExtra(ReceivingBuffer packetData, int[] index) {
    packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
    frameIndex = packetData.buffer.getInt(index[0]);
    // index is a shared one-element array, so advancing index[0] is how the caller learns where
    // the next read starts.
    index[0] += 4;
    packetData.buffer.order(ByteOrder.LITTLE_ENDIAN);
    numRegions = packetData.buffer.getShort(index[0]) & 0xFFFF;
    index[0] += 2;
  }

  /**
   * Checks the rfx frame begin block.
   */
  @Override
  public final void process(RemoteFxLayer mParent) throws RdplibException {

    if (first != 1) {
      throw new RdplibException("TS_RFX_FRAME_BEGIN message has incorrect codecID=" + first);
    }
    if (second != 0) {
      throw new RdplibException("TS_RFX_FRAME_BEGIN message has incorrect channelId=" + second);
    }
    if (numRegions != 1) {
      throw new RdplibException("TS_RFX_FRAME_BEGIN message has incorrect numRegions=" + numRegions);
    }
    
    mParent.blocks.clear();
  }
}
