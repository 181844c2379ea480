/*
 * After 20 seconds, switches the shared progress listener back to busy mode when one is set.
 */
package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  public void run()
  {
    if (ServerRequest.getProgressCallback() != null)
      ServerRequest.getProgressCallback().setBusy(true);
  }
}
