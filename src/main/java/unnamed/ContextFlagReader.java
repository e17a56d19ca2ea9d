/*
 * Reads a variable record from a receive buffer, where each bit of contextFlag from 0x001 up to
 * 0x200 marks one field as present. Fields are taken in that fixed bit order, each starting where
 * the previous one ended. Coordinate and color fields go into the public reader objects, one byte
 * goes into lastByte, and the rest are skipped by fixed widths.
 */
package unnamed;

public final class ContextFlagReader
{
  // 坐标域读取器
  public  CoordField    field0Reader = new CoordField();

  // 坐标域读取器
  public  CoordField    field1Reader = new CoordField();

  // 坐标域读取器
  public  CoordField    field2Reader = new CoordField();

  // 坐标域读取器
  public  CoordField    field3Reader = new CoordField();

  // 读取的单字节值
  public  int           lastByte = 0;

  // 通用颜色
  public  GenericColor  extensionReader    = new GenericColor();

  /**
   * 按标志位依次读取各字段
   * @param src 接收报文
   * @param offset 起始偏移
   * @param optional 传给坐标域读取器的标志
   * @param contextFlag 字段存在标志
   * @return 读取后的偏移
   */
  public final int readFlags
  (
          final ReceivingBuffer
          src,
          int offset,
          boolean optional,
          int contextFlag
  )
  {
    boolean
    hasExtension
    = (contextFlag & 0x001) != 0;


    if (hasExtension)
    {
      // Bit 0x001 marks two bytes that are skipped, not stored.
      offset += 2;
    }

    // 检测是否读取 field0Reader
    if ((contextFlag & 0x002) != 0)
    {
      offset = this.field0Reader.readValue(src, offset, optional);
    }

    // 检测是否读取 field1Reader
    if ((contextFlag & 0x004) != 0)
    {
      offset = this.field1Reader.readValue(src, offset, optional);
    }

    // 检测是否读取 field2Reader
    if ((contextFlag & 0x008) != 0)
    {
      offset = this.field2Reader.readValue(src, offset, optional);
    }

    // 检测是否读取 field3Reader
    if ((contextFlag & 0x010) != 0)
    {
      offset = this.field3Reader.readValue(src, offset, optional);
    }

    // 跳过三个字节
    if ((contextFlag & 0x020) != 0)
    {
      offset += 3;
    }


    if ((contextFlag & 0x040) != 0)
    {
      // Example: contextFlag 0x041 skips two bytes, then reads the byte at offset + 2 and returns
      // offset + 3.
      this.lastByte = src.buffer.get(offset) & 0xff;
      offset += 1;
    }

    if ((contextFlag & 0x080) != 0)
    {
      offset += 1;
    }

    if ((contextFlag & 0x100) != 0)
    {
      offset += 1;
    }

    if ((contextFlag & 0x200) != 0)
    {
      offset = this.extensionReader.read(src, offset);
    }

    return offset;
  }
}
