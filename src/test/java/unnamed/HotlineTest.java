/*
 * Opens the hotline dialog from the main screen menu, checks the number it asks about, answers
 * yes, and expects exactly one tel: request and AppController to no longer be the current MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The hotline dialog dials the number the code holds, then the app exits (own JVM: the MIDlet ends). */
public class HotlineTest {
  @Test
  public void yesDialsTheHotlineAndExits() throws Exception {
    MicroEmu.startStub("--account", "79001234567:secret:RUB=10.00");
    MicroEmu.login("79001234567", "secret");
    AppController.mainScreen.menu.commandAction(AppController.hotlineCommand, AppController.mainScreen);
    MicroEmu.await("the hotline dialog", new java.util.concurrent.Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof AppDisplay && ((AppDisplay) MicroEmu.current()).screenId == 1002; }
    });
    AppDisplay dialog = (AppDisplay) MicroEmu.current();
    assertEquals("Позвонить по номеру 8 800 000-00-01?", dialog.getItem(0).getText());
    dialog.menu.commandAction(AppController.yesCommand, dialog);
    MicroEmu.idle();
    // The emulator context records platform requests instead of opening them, so this list holds
    // what the app asked for.
    assertEquals(java.util.Arrays.asList("tel:88000000001"), MicroEmu.platformRequests);
    assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof AppController);
  }
}
