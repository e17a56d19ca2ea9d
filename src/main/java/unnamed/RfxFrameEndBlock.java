package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Handles the RFX frame end block.
 */
public final class RfxFrameEndBlock extends PairedByteBlock {
  
  /**
   * Nothing past the two id bytes is read, so index stays unchanged.
   */
  @Override
  protected final void readExtra(ReceivingBuffer packetData, int[] index) {
    // RFX_FRAME_END has no extra data fields besides CodecID and channelID
  }
  
  /**
   * Checks the codec and channel ids and throws an exception if they are wrong.
   */
  @Override
  public final void process(RemoteFxLayer mParent) throws RdplibException {

    // Same codec 1 and channel 0 rule as frame begin, but the block list is left alone.
    if (first != 1) {
      throw new RdplibException("TS_RFX_FRAME_END message has incorrect codecID=" + first);
    }
    if (second != 0) {
      throw new RdplibException("TS_RFX_FRAME_END message has incorrect channelId=" + second);
    }
  }
}
