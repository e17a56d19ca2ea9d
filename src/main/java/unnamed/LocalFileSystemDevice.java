/*
 * Maps file requests onto java.io files: each request name has backslashes turned into slashes and
 * is appended to rootDirectory. create checks the name and the request bits, creates or replaces
 * the file or directory as the disposition asks, and opens a RandomAccessFile only when read or
 * write access is requested; read and write then seek within that handle. queryDirectory builds a
 * filtered listing once and hands out one entry per later call. Times are converted between Java
 * milliseconds and Windows file times, and each method reports an int status where 0 means
 * success.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Serves file requests from a local directory tree under rootDirectory. create sets this.file
 * and close clears it. The other file methods read this.file in between.
 */
public abstract class LocalFileSystemDevice extends GraphicsRenderer
{
  public File file;

  /**
   * RandomAccessFile
   *
   */
  private RandomAccessFile raf;

  /**
   * 列表
   *
   */
  private File[] listing;

  /**
   * 列表索引
   *
   */
  private int listIndex;

  /**
   * 根目录
   *
   */
  private final String rootDirectory;

  /**
   * 关闭时删除文件
   *
   */
  private boolean deleteOnClose;

  /**
   * 删除准备
   *
   */
  private boolean deletePending;

  public LocalFileSystemDevice(final String rootDirectory)
  {
    // Names are appended to this string with no separator added, so root "/sd" and name "/a.txt"
    // give "/sd/a.txt".
    this.rootDirectory = rootDirectory.replace('\\', '/');
  }



  /**
   * 打开或创建文件
   * @param irp 创建请求
   * @return 状态码
   */
  @Override
  public final int create(final ConnectionState irp)
  {

    final String name = irp.name.replace('\\', '/');

    // A name with any ".." segment is refused before a File is built, for example "/a/../b";
    // "/a/..b" passes because only whole segments are compared.
    if (hasParentSegment(name))
    {
        return -1073741811;
    }

    // 文件对象
    this.file = new File(this.rootDirectory + name);

    if (0 != (irp.height & 0x00002000) || 0 != (irp.height & 0x00100000))
    {
        // 函数参数无效
        return -1073741811;
    }

    // 是否存在该文件
    boolean fileExists = this.file.exists();

    // 是否是文件夹
    boolean fileIsDirectory = fileExists && this.file.isDirectory();

    // 是文件夹, 但要求非目录文件
    if (fileIsDirectory && 0 != (irp.height & 0x00000040))
    {
      return -1073741638;
    }

    // 按目录处理
    boolean createDirectory = fileIsDirectory || 0 != (irp.height & 0x00000001);

    // 要求删除文件
    this.deleteOnClose = (irp.height & 0x00001000) != 0;

    // A delete-on-close request for an existing file that cannot be written is refused at once
    // with an error status.
    if (this.deleteOnClose && fileExists && !this.file.canWrite())
    {
      return -1073741535;
    }

    boolean create = false;

    // 创建方式
    switch (irp.width)
    {
    // Dispositions 0 and 5 try to delete any existing entry and make a new one; 2 makes a new one
    // and fails if it exists; 1 needs an existing one and keeps it; 3 keeps an existing one and
    // creates it otherwise; 4 needs an existing one and recreates it empty. Any other value
    // creates nothing and goes on with whatever exists.
    case 0:
    {
        if (fileExists)
        {
            this.file.delete();
        }
        create = true;
        break;
    }
    case 2:
    {
        if (fileExists)
        {
            return -1073741771;
        }
        create = true;
        break;
    }
    case 1:
    {
        if (!fileExists)
        {
            return -1073741809;
        }
        break;
    }
    case 3:
    {
        if (!fileExists)
        {
            create = true;
        }
        break;
    }
    case 4:
    {
        if (!fileExists)
        {
          return -1073741809;
        }
        else
        {
          this.file.delete();
        }
        create = true;
        break;
    }
    case 5:
    {
        if (fileExists)
        {
            this.file.delete();
        }
        create = true;
        break;
    }
    }

    // For a directory nothing is opened: mkdir runs only when create is set, and it makes one
    // level only, so a missing parent makes it fail.
    if (createDirectory)
    {
      if (create && !this.file.mkdir())
      {
        return -1073741823;
      }
    }
    else
    {
      if (create)
      {
        try
        {
          // createNewFile returns false if an entry of that name still exists, for example when
          // the delete above did not succeed, and that is reported as an error.
          if (!this.file.createNewFile())
          {
            return -1073741823;
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
          return -1073741809;
        }
      }

      // 要求读取
      boolean read = 0 != (irp.flags & 0x10000000) || 0 != (irp.flags & 0x80000000) || 0 != (irp.flags & 0x00000001);
      // 要求写入
      boolean write = 0 != (irp.flags & 0x10000000) || 0 != (irp.flags & 0x40000000) || 0 != (irp.flags & 0x00000002) || 0 != (irp.flags & 0x00000004);

      // Example: flags 0x80000000 alone gives mode "r"; 0x40000000 gives "rw", and with bit 0x2 or
      // 0x8 of irp.height also set it becomes "rws". With no read or write bit nothing is opened,
      // and later read and write calls return an error.
      if (read || write)
      {
        String mode = "r";

        if (write)
        {

          if (!this.file.canWrite())
          {
            return -1073741790;
          }

          mode += "w";

          if (0 != (irp.height & 0x00000002) || 0 != (irp.height & 0x00000008))
          {
            mode += "s";
          }

        }

        try
        {
          this.raf = new RandomAccessFile(this.file, mode);
        }
        catch (FileNotFoundException e)
        {
          return -1073741809;
        }

      }

    }

    // Success is also reported when no handle was opened, such as for a directory or a request
    // without access bits.
    return 0;
  }

  @Override
  public final void close()
  {
    // close needs this.file set by a successful create; a directory marked for deletion is removed
    // only when it is empty, otherwise it stays.
    if (this.file.isDirectory())
    {
      if ((this.deleteOnClose || this.deletePending) && this.file.list().length == 0)
      {
        this.file.delete();
      }
    }
    else
    {
      if (this.raf != null)
      {
        try
        {
          this.raf.close();
          this.raf = null;
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      if (this.deleteOnClose || this.deletePending)
      {
        this.file.delete();
      }
    }

    // Clearing file ends the session; each method that dereferences this.file needs a new create
    // first.
    this.file = null;
  }



  /**
   * 目录信息
   * @param fsInformationClass 信息类型
   * @param req 服务器输出报文
   * @return  状态码
   */
  @Override
  public final int queryDirectory(final IdNamePair fsInformationClass, final NestedPduWriter req)
  {

    int ntStatus = 0;

    // 文件或目录名称
    if (fsInformationClass.name != null)
    {
      // Only the part after the last slash is used as the pattern, so "\dir\*.txt" becomes
      // "*.txt"; a lone "\" becomes an empty pattern whose regex "^$" matches no listed name.
      String pattern = fsInformationClass.name.replace('\\', '/');

      int index = pattern.lastIndexOf('/');

      if (index >= 0)
      {
        if (pattern.length() == 1)
        {
          pattern = "";
        }
        else
        {
          pattern = pattern.substring(index + 1);
        }
      }

      // 通配符转换为正则表达式
      pattern = "^" +
              pattern.replace("(", "\\(")
              .replace("[", "\\[")
              .replace("{", "\\{")
              .replace("^", "\\^")
              .replace("-", "\\-")
              .replace("$", "\\$")
              .replace("|", "\\|")
              .replace("]", "\\]")
              .replace("}", "\\}")
              .replace(")", "\\)")
              .replace("+", "\\+")
              .replace(".", "\\.")
              .replace("*", ".*")
              .replace('?', '.') + "$";

      // '.' is escaped before '*' becomes ".*", so the wildcard's own dot stays unescaped. '*'
      // matches any run of characters, none included. Example: "*.txt" becomes "^.*\.txt$".
      this.listing = this.file.listFiles(new RegexFilenameFilter(this, pattern));

      // A non-null name starts a new listing from its first entry; calls with a null name continue
      // from listIndex.
      this.listIndex = 0;
    }

    // 对象为空
    if (this.listing == null)
    {
      // listFiles gives null when this.file is not a directory or cannot be listed, so such a
      // query ends at once with the same status as an exhausted listing.
      return -2147483642;
    }

    // 没有更多文件
    if (this.listIndex >= this.listing.length)
    {
      return -2147483642;
    }


    // Each call returns one entry and advances the index, so a listing of three names takes three
    // calls and the fourth returns the end status.
    File listedFile = this.listing[this.listIndex++];

    // Each information class fills a different record type with the name, size, attributes and
    // times; an unknown class returns the invalid-parameter status, but the entry has already been
    // consumed.
    switch (fsInformationClass.id)
    {
    case 1:
    {
        final FileDescriptorPacket i = new FileDescriptorPacket();

        // Java 毫秒时间转换为 Windows 文件时间
        final long winTime = (listedFile.lastModified() + 11644473600000L) * 10000L;

        i.reserved1 = 0;
        i.reserved2 = 0;

        // All four times get the last-modified time, the only one java.io.File exposes; example:
        // lastModified 1000 ms gives 116444736010000000.
        i.createTime = i.lastAccessTime = i.lastWriteTime = i.changeTime = winTime;

        i.allocationSize = i.fileSize = listedFile.length();

        i.attributes = getFileAttributes(listedFile);

        i.name = listedFile.getName();

        req.child = i;
        break;
    }
    case 2:
    {
        final ExtendedRecord i = new ExtendedRecord();

        final long winTime = (listedFile.lastModified() + 11644473600000L) * 10000L;

        i.lastInt = i.extraInt = 0;

        i.value1 = i.value2 = i.value3 = i.value5 = winTime;

        i.value6 = listedFile.length();
        i.value4 = i.value6;

        i.mode = getFileAttributes(listedFile);

        i.count = 0;

        i.text = listedFile.getName();

        req.child = i;
        break;
    }
    case 3:
    {

        final StringRecord2 i = new StringRecord2();

        final long winTime = (listedFile.lastModified() + 11644473600000L) * 10000L;

        i.priority = i.rank = 0;

        i.timeA = i.timeB = i.timeC = i.offsetA = winTime;

        i.offsetB = i.sizeBytes = listedFile.length();

        i.type = getFileAttributes(listedFile);

        i.mode = 0;

        i.description = null;

        i.displayName = listedFile.getName();

        req.child = i;
        break;
    }
    case 12:
    {

            final UnicodeStringBlock i = new UnicodeStringBlock();

            i.reserved = 0;

            i.textLength = 0;

            i.text = listedFile.getName();

            req.child = i;
            break;

    }
    default:
    {
        ntStatus = -1073741811;
        break;
    }
    }

    return ntStatus;
  }

  @Override
  public final int queryVolumeInformation(final IndexRange irp, final PrefixedPayloadPdu mainMsg)
  {
    int ntStatus = 0;

    // irp.start selects the information class; classes 3 and 7 come from the abstract factory
    // methods, and the others are built here with fixed values.
    switch (irp.start)
    {
    case 3:
    {
        mainMsg.payload = createVolumeInformation();
        break;
    }
    case 1:
    {
        final StringRecord3 stringRecord3 = new StringRecord3();
        // The volume time is read from this.file, so a create must have set it before this query.
        stringRecord3.value = (this.file.lastModified() + 11644473600000L) * 10000L;
        stringRecord3.number = 0;
        stringRecord3.flag = false;
        stringRecord3.text = "ANDROIDSDCARD";
        mainMsg.payload = stringRecord3;
        break;
    }
    case 7:
    {
        mainMsg.payload = createSizeInformation();
        break;
    }
    case 4:
    {
        final PduHeader8 i = new PduHeader8();
        i.size = 7;
        i.sequence = 0;
        mainMsg.payload = i;
        break;
    }
    case 5:
    {
        final NamedFormatPacket i = new NamedFormatPacket();
        i.flags = 3;
        i.formatId = 255;
        i.text = "";
        mainMsg.payload = i;
        break;
    }

    // 其余信息类型不支持

    default:
    {
        System.err.println("Unsupported FsInformationClass in QueryVolumeInformationRequest" + irp.start);
        ntStatus = -1073741811;
        break;
    }
    }

    return ntStatus;
  }

  /**
   * 文件信息
   * @param fileInformation 文件信息
   * @param req 报文
   * @return 状态码
   */
  @Override
  public final int queryInformation(final IntPair3 fileInformation, final WrappedPdu req)
  {
    int ntStatus = 0;

    // Class 4 returns times and attributes; class 5 returns the length in both sessionId and
    // clientId, deletePending in locked and whether it is a directory in enabled; class 35 returns
    // only the attributes, stored in the length field.
    switch (fileInformation.first)
    {
    case 4:
    {
        final TimeInfo i = new TimeInfo();

        final long winTime = (this.file.lastModified() + 11644473600000L) * 10000L;

        i.creationTime = i.lastAccessTime = i.lastWriteTime = i.changeTime = winTime;

        i.fileAttributes = getFileAttributes(this.file);
        req.child = i;
        break;
    }
    case 5:
    {
        final ClientSettings i = new ClientSettings();

        i.sessionId = i.clientId = this.file.length();

        i.colorDepth = 1;

        i.locked = this.deletePending;

        i.enabled = this.file.isDirectory();

        req.child = i;
        break;
    }
    case 35:
    {
        final LengthPrefixedBlock i = new LengthPrefixedBlock();

        i.length = getFileAttributes(this.file);

        i.reserved = 0;

        req.child = i;
        break;
    }
    default                           :
    {
        System.err.println("Unexpected fsInformationClass in QueryInformationResponse" + fileInformation.first);
        ntStatus = -1073741811;
        break;
    }
    }

    return ntStatus;
  }

  @Override
  public final int setBasicInformation(final TimeInfo i)
  {
    long timestamp = 0;

    // Only the later of the change and last-write times is applied, and it becomes the
    // modification time.
    // Zero or negative values leave the time unchanged. Example: 116444736000000000 sets 0 ms.
    if (i.changeTime > 0)
      timestamp = i.changeTime;

    if (i.lastWriteTime > 0 && i.lastWriteTime > timestamp)
      timestamp = i.lastWriteTime;

    // Windows 文件时间转换为 Java 毫秒时间
    if (timestamp > 0)
      file.setLastModified(timestamp / 10000L - 11644473600000L);

    // Success is reported even when setLastModified fails or no time was positive.
    return 0;
  }

  /**
   * 重命名文件
   * @param destinationFile 目标文件名
   * @return 状态码
   */
  @Override
  public final int rename(final StringFieldBlock destinationFile)
  {
    // A target with a ".." segment is refused, and the new path is rootDirectory plus the target,
    // as in create.
    String target = destinationFile.value;
    if (target != null)
    {
      target = target.replace('\\', '/');
      if (hasParentSegment(target))
      {
        return -1073741790;
      }
    }
    if (this.file.renameTo(new File(this.rootDirectory + target)))
    {
      return 0;
    }
    // Refused targets and a failed renameTo return the same status.
    return -1073741790;
  }

  @Override
  public final int read(final long offset, int length, final byte[] data, final int bufOffset, final int[] bytesRead)
  {
    try {

      if (this.file.isDirectory())
      {
        return -1073741808;
      }

      if (this.raf == null)
      {
        return -1073741808;
      }

      this.raf.seek(offset);

      // Reads at most length bytes from offset; reading at or past the end gives -1, which becomes
      // 0 bytes with success, so a 100-byte file read at offset 100 reports 0 bytes read.
      bytesRead[0] = this.raf.read(data, bufOffset, length);

      if (bytesRead[0] < 0)
      {
        bytesRead[0] = 0;
      }

      return 0;

    } catch (FileNotFoundException e) {

      e.printStackTrace();

    } catch (IOException e) {

      e.printStackTrace();

    }

    return -1073741811;
  }

  @Override
  public final int write(final long offset, final int length, final byte[] data, final int bufOffset)
  {
    try {

      if (this.file.isDirectory())
      {
          return -1073741808;
      }

      if (this.raf == null)
      {
          return -1073741808;
      }

      // Seeking past the end is allowed, and the write then extends the file.
      this.raf.seek(offset);

      this.raf.write(data, bufOffset, length);

      return 0;

    } catch (FileNotFoundException e) {

      e.printStackTrace();

    } catch (IOException e) {

      e.printStackTrace();

    }

    return -1073741811;
  }


  /**
   * 标记关闭时删除
   */
  @Override
  public final int setDeletePending()
  {
    // This only marks the delete; the file is removed in close. Non-empty directories and
    // non-writable files are refused.
    if (this.file.isDirectory())
    {
        if (this.file.list().length > 0)
        {
        return -1073741567;
        }
    }
    else
    {

        if (!this.file.canWrite())
        {
            return -1073741535;
        }

    }

    this.deletePending = true;

    return 0;
  }


  /**
   * 路径中是否含有上级目录
   */
  private static boolean hasParentSegment(final String path)
  {
    for (final String part : path.split("/"))
    {
      if ("..".equals(part.trim()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * 获取文件属性
   */
  private static int getFileAttributes(final File file)
  {
    // Bits are ORed: 16 for a directory, 2 for hidden, 1 for not writable, and 128 only when none
    // apply. Example: a hidden read-only file gives 3, a visible writable file 128.
    int attributes = 0;

    // 目录
    if (file.isDirectory())
    {
        attributes |= 16;
    }

    // 隐藏
    if (file.isHidden())
    {
        attributes |= 2;
    }

    // 只读
    if (!file.canWrite())
    {
        attributes |= 1;
    }

    // 普通
    if (attributes == 0)
    {
        attributes = 128;
    }

    return attributes;
  }

  /**
   * Subclasses build the records returned for volume information classes 3 and 7.
   */
  public abstract FixedSizeRecord24 createVolumeInformation();

  public abstract FixedSizeRecord32 createSizeInformation();
}
