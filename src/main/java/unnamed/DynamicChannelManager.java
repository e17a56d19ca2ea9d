/*
 * Dispatches each complete message by the high four bits of its first byte. Values 1 to 5 each
 * select a PDU class, which decodes the rest and then handles it against this manager; any other
 * value is ignored without reading further.
 */
package unnamed;

import com.fenreto.rdplib.RdpLayer;
import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.util.HashMap;

/**
 * 动态虚拟信道管理器.
 */
/**
 * Dynamic virtual channel manager manages all the dynamic channels on top of the
 * Static Virtual Channel "drdynvc"
 */
public final class DynamicChannelManager extends VirtualChannel
{

  /**
   * 连接状态
   */
  int state = 1;

  /**
   * 信道 ID 到信道的映射
   */
  public HashMap channelsByName = new HashMap();

  /**
   * 信道名称到信道的映射
   */
  public HashMap channelsById = new HashMap();

  public DynamicChannelManager
  (
          final RdpLayer
          rdpLayer,
          final CompressionDecoder
          secureLayer
  )
  {
    super
    (
            rdpLayer,
            secureLayer
    );
  }

  @Override
  public final String getName()
  {
    return "drdynvc";
  }

  /**
   * 信道选项标志
   */
  @Override
  public final int getId()
  {
    return -1065353216;
  }

  /**
   * 按报文头高四位的命令号解析报文并处理
   */
  @Override
  protected final void processFullMessage
  (
          final ReceivingBuffer
          src, // 源报文
          final int
          offset, // 偏移
          final int
          remaining
  ) throws RdplibException, IOException, InterruptedException
  {
    // The whole header byte goes to the PDU constructor, so its low four bits stay available;
    // example: 0x25 gives command 2 and a DataFirstDynVcReqPdu.
    int i = src.buffer.get(offset) & 0xFF;

    DynVcPdu pdu = null;

    switch (i >>> 4 & 0xF)
    {
    case 1:
    {
        pdu = new CreateDynVcReqPdu(i);
        break;
    }
    case 2:
    {
        pdu = new DataFirstDynVcReqPdu(i);
        break;
    }
    case 3:
    {
        pdu = new DataDynVcReqPdu(i);
        break;
    }
    case 4:
    {
        pdu = new CloseDynVcReqPdu(i);
        break;
    }

    case 5:
    {
        pdu = new CapsDynVcReqPdu(i);
        break;
    }

    default:
    {
        return;
    }
    }

    // Decoding starts after the header byte with one byte less remaining, and decode's result is
    // passed straight to handle.
    pdu.handle(this, src, pdu.decode(src, offset + 1, remaining - 1));
  }
}
