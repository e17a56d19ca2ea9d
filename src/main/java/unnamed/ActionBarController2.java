package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;
import com.fenreto.rdplib.filesystem.FileSystemHeader;

public final class ActionBarController2
  implements StartStopListener
{
  private SessionActivity activity;

  public ActionBarController2()
  {
  }

  public ActionBarController2(SessionActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Writes the header of a Device I/O Response back to front in front of offset: component,
   * packet id, device id, completion id, then the I/O status. Returns the header's start.
   */
  public static int writeHeader(GrowableByteBuffer buffer, int offset, int deviceId, int completionId, int ioStatus)
  {
    int i = offset + 4;
    buffer.putIntLittleEndian(i, ioStatus);
    i += 4;
    buffer.putIntLittleEndian(i, completionId);
    i += 4;
    buffer.putIntLittleEndian(i, deviceId);

    i += 2;
    buffer.putShortLittleEndian(i, FileSystemHeader.PAKID_CORE_DEVICE_IOCOMPLETION);
    i += 2;
    buffer.putShortLittleEndian(i, FileSystemHeader.RDPDR_CTYP_CORE);
    return i;
  }

  @Override
  public final void start()
  {
    this.activity.getActionBar().show();
  }

  @Override
  public final void stop()
  {
    this.activity.getActionBar().hide();
  }
}
