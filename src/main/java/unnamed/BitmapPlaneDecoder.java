package unnamed;

import java.io.IOException;

/**
 * 比特恢复平面解压器
 */
public final class BitmapPlaneDecoder
{
  /**
   * 掩码标志
   */
  public boolean[] dirtyFlags;

  /**
   * 宽度
   */
  public int width;

  /**
   * 高度
   */
  public int height;

  /**
   * 图块宽度
   */
  public int blockWidth;

  /**
   * 图块高度
   */
  public int blockHeight;

  /**
   * 像素值
   */
  public int[] coefficients;

  private int    tileCount;

  /**
   * 恢复数据
   * @param src 数据源
   * @param pf 像素信息
   * @param width 宽度
   * @param height 高度
   * @param blockWidth 图块宽度
   * @param blockHeight 图块高度
   */
  public final void decode
  (
          ByteStreamReader src,
          final PixelFormat pf,
          final int width,
          final int height,
          final int blockWidth,
          final int blockHeight
  ) throws IOException, InterruptedException
  {
    this.width       = width;
    this.height      = height;
    this.blockWidth  = blockWidth;
    this.blockHeight = blockHeight;

    int byteIndex;

    this.tileCount = blockWidth * blockHeight;

    // Buffers only grow, so they may be longer than tileCount. Entries past tileCount are stale.
    if (this.coefficients == null || this.coefficients.length < this.tileCount)
    {
      this.coefficients = new int[this.tileCount];
    }

    if (this.dirtyFlags   == null || this.dirtyFlags.length   < this.tileCount)
    {
      this.dirtyFlags   = new boolean[this.tileCount];
    }

    // The data is read as one block: bytesPerPixel bytes for every tile, then the mask.
    int data_raw = pf.bytesPerPixel * this.tileCount;

    // 掩码每行字节数
    int cbScanWidth = (this.blockWidth + 0x7) / 0x8;

    // Mask rows are padded to whole bytes. Example: blockWidth 10 gives 2 bytes per row, so 20
    // bytes for 10 rows.
    int data_affected = cbScanWidth * this.blockHeight;

    int baseOffset = src.consume(data_raw + data_affected);

    // 获取接受包缓冲
    byte[] sender = src.getArray();

    // 掩码起始地址
    int maskOffset = baseOffset + data_raw;

    int[] offset = new int[1];

    // 逐行恢复
    int bitIndex;
    int blockRowOffset, bitmapRowOffset, blockOffset;
    for (int blockY = 0; blockY < blockHeight; blockY++)
    {
      // 图块 Y 轴偏移
      blockRowOffset = blockY * blockWidth;
      // 掩码分行
      bitmapRowOffset = blockY * cbScanWidth;
      // 掩码内的循环
      for (byteIndex = 0, bitIndex = 0; byteIndex < cbScanWidth; byteIndex++)
      {
        // 编码矩阵中的每一位
        int bitmap = sender[maskOffset + bitmapRowOffset + byteIndex] & 0xFF;
        // 填充一行的每个像素
        for (int bit = 7; bit>=0; bit--)
        {
          // Bits are taken from bit 7 down. Bits past blockWidth are row padding and are skipped.
          if (bitIndex < blockWidth)
          {
            // 计算此位是否使能
            this.dirtyFlags[blockRowOffset + bitIndex] = (0 != ((bitmap >> bit) & 1));
            // 有效则恢复
            if (this.dirtyFlags[blockRowOffset + bitIndex])
            {
              // Pixel data is indexed by tile position, so unset tiles still occupy space. Their
              // coefficients keep values from earlier calls.
              blockOffset = blockRowOffset + bitIndex;
              // 计算起始地址
              int pixelOffset = blockOffset * pf.bytesPerPixel + baseOffset;
              offset[0] = pixelOffset;
              // 读取像素
              this.coefficients[blockOffset] = pf.decodeLookup(sender, offset, false, false);
            }
          }
          bitIndex++;
        }
      }
    }
  }
}
