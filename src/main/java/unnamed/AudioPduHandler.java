/*
 * Defines audio PDU handlers: subclasses parse a payload from a receive buffer and encode into a
 * growable buffer, and onStart is an empty hook that receives the sound channel.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;
import com.fenreto.rdplib.sound.SoundVirtualChannel;

import java.io.IOException;

/**
 * 音频报文抽象类
 *
 */
public abstract class AudioPduHandler
{
  /**
   * 解析负荷
   */
  public abstract int parseData
  (
          final ReceivingBuffer
          src,
          final int
          length
  );

  /**
   * 绑定声音信道
   * @param soundVirtualChannel 声音信道
   */
  public void onStart(SoundVirtualChannel soundVirtualChannel) throws IOException, RdplibException, InterruptedException
  {

  }

  public abstract int encode(final GrowableByteBuffer growableByteBuffer);
}
