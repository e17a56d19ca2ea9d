package unnamed;

import com.fenreto.android.rdpclient.SessionActivity;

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

  public static int writeHeader(GrowableByteBuffer buffer, int offset, int lastField, int middleField, int firstField)
  {
    int i = offset + 4;
    buffer.putIntLittleEndian(i, firstField);
    i += 4;
    buffer.putIntLittleEndian(i, middleField);
    i += 4;
    buffer.putIntLittleEndian(i, lastField);

    ScreenSize screenSize = new ScreenSize();
    screenSize.width = 17522;
    screenSize.height = 18755;
    i += 2;
    buffer.putShortLittleEndian(i, screenSize.height);
    i += 2;
    buffer.putShortLittleEndian(i, screenSize.width);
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
