/*
 * Starts the MIDlet with cleared record stores and waits for screen 25, the login screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
  @Test
  public void startShowsPreloaderThenLogin() throws Exception {
    // Clears records left by earlier starts in this JVM.
    MicroEmu.resetRmsIfStarted();
    MicroEmu.start();
    assertTrue(AppController.instance != null);
    MicroEmu.await("the login screen", new java.util.concurrent.Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof AppDisplay && ((AppDisplay) MicroEmu.current()).screenId == 25; }
    });
  }
}
