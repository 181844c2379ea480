package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  public void run()
  {
    if (RequestSender2.getProgressCallback() != null)
      RequestSender2.getProgressCallback().setBusy(true);
  }
}
