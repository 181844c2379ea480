/*
 * Drives the MIDlet inside the emulator against a stub server started once with three accounts.
 * The tests cover login by password and by SMS code, session reuse across restarts, server
 * failures, PIN screens, password restore and change, the strength meter, and exit. restart clears
 * the display statics but keeps RMS and the session singleton, so freshStart also wipes those
 * before it waits for the login screen. Every test begins with freshStart, and every wait polls a
 * condition through MicroEmu.await. The helpers here are reused by the other test classes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start-up, account and session jobs, from the MIDlet's start against the stub server. */
public class AccountJobsTest {
  /**
   * A holds two currencies; B is used by the restore test and C by the password change, so their
   * changed passwords touch no other test; NEW is not given to the stub.
   */
  static final String A = "79001234567", B = "79002223344", C = "79003334455", NEW = "79004445566";

  @BeforeClass
  public static void stub() throws Exception {
    // Each account is given as phone:password:balances, matching the logins the tests make, for
    // example A with "secret".
    MicroEmu.startStub("--account", A + ":secret:RUB=1000.00,USD=20", "--account", B + ":oldpass:RUB=5",
        "--account", C + ":before:RUB=1");
  }

  /** Starts the MIDlet again, with the display state fresh as in a new VM; the RMS and the other statics stay. */
  static void restart() throws Exception {
    // With the display static and the screen stack cleared and mainScreen null, the next start
    // builds new screens, and awaitScreen(false) cannot match a screen left over from an earlier
    // run.
    java.lang.reflect.Field d = AppDisplay.class.getDeclaredField("display");
    d.setAccessible(true);
    d.set(null, null);
    ((java.util.Vector) field(null, AppDisplay.class, "stack")).removeAllElements();
    AppController.mainScreen = null;
    MicroEmu.start();
  }

  /** A first start: nothing in RMS, no session in memory; waits for the login screen. */
  static AppDisplay freshStart() throws Exception {
    // Stored data goes first; the in-memory credentials can only be blanked once a MIDlet instance
    // exists, which is false before the first start.
    MicroEmu.resetRmsIfStarted();
    if (AppController.instance != null) {
      AccountSession s = AccountSession.getInstance();
      s.accessToken = s.pin = s.smsCode = s.captchaCode = "";
    }
    restart();
    // The login screen is recognised by a PhoneAmountField at item 1, the phone input that the
    // login helpers fill.
    await("the login screen", new Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof AppDisplay && ((AppDisplay) MicroEmu.current()).getItem(1) instanceof PhoneAmountField; }
    });
    return (AppDisplay) MicroEmu.current();
  }

  static void await(String what, Callable<Boolean> cond) throws Exception { MicroEmu.await(what, cond); }

  /** Waits for the main screen (pin false) or the PIN screen of the running MIDlet. */
  static void awaitScreen(final boolean pin) throws Exception {
    await(pin ? "the PIN screen" : "the main screen", new Callable<Boolean>() {
      // Screens are compared by identity with the controller's statics, so a screen of the same
      // kind built elsewhere does not count.
      public Boolean call() { return MicroEmu.current() == (pin ? AppController.pinScreen : AppController.mainScreen); }
    });
  }

  static String awaitAlert() throws Exception {
    await("an alert", new Callable<Boolean>() { public Boolean call() { return MicroEmu.current() instanceof Alert; } });
    return ((Alert) MicroEmu.current()).getString();
  }

  static AppDisplay awaitId(final int id) throws Exception {
    await("screen id " + id, new Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof AppDisplay && ((AppDisplay) MicroEmu.current()).screenId == id; }
    });
    return (AppDisplay) MicroEmu.current();
  }

  /** Types text into a field through its text box, as the user does. */
  static void type(MultiTapField field, String text) {
    // The field's OK command is sent with a TextBox already holding the text, as if the user
    // confirmed the native editor; idle then lets the UI process it.
    field.commandAction(MultiTapField.okCommand, new TextBox("", text, 100, 0));
    MicroEmu.idle();
  }

  /**
   * The command goes through the screen's menu as a soft-key press would, followed by an idle.
   */
  static void fire(AppDisplay screen, Command c) { screen.menu.commandAction(c, screen); MicroEmu.idle(); }

  static String lastMatch(String regex) throws Exception {
    // Returns group 1 of the last match in the stub's log, or null if there is none; when two
    // codes were sent, the newer one is used.
    Matcher m = Pattern.compile(regex).matcher(MicroEmu.stubLog());
    String found = null;
    while (m.find()) found = m.group(1);
    return found;
  }

  static AppDisplay settings() throws Exception {
    // Settings opens from the main screen and is recognised by screen id 100.
    fire(AppController.mainScreen, AppController.settingsCommand);
    return awaitId(100);
  }

  static Object field(Object o, Class<?> c, String name) throws Exception {
    java.lang.reflect.Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  @Test
  public void passwordLoginSavesTheTokenAndTheNextStartSkipsTheLogin() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    // With the in-memory token blanked, skipping the login after restart can only come from the
    // stored token, whose length the assert checks.
    AccountSession.getInstance().accessToken = "";
    restart();
    awaitScreen(false);
    assertEquals(32, AccountSession.getInstance().accessToken.length());
  }

  /** Points the running MIDlet's Wallet-Server-Url at this port. */
  static void serverPort(int port) throws Exception {
    ((java.util.jar.Manifest) field(MicroEmu.common, org.microemu.app.Common.class, "jad")).getMainAttributes()
        .putValue("Wallet-Server-Url", "http://127.0.0.1:" + port + "/j2me/xml");
  }

  @Test
  public void serverDownAtStartShowsTheErrorOnTheMainScreen() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    // Binding to port 0 and closing again yields a port that refuses connections; the finally puts
    // MicroEmu.serverPort back, so later starts reach the stub.
    java.net.ServerSocket closed = new java.net.ServerSocket(0);
    MicroEmu.serverPort = closed.getLocalPort();
    closed.close();
    try {
      restart();
    } finally {
      MicroEmu.serverPort = MicroEmu.PORT;
    }
    assertTrue(awaitAlert().startsWith("Невозможно подключиться. Проверьте настройки сети"));
    MicroEmu.command(Alert.DISMISS_COMMAND);
    awaitScreen(false);
    // The running MIDlet still points at the closed port, so its URL is set to the stub again, and
    // balances is cleared so "1000 RUB" can only come from a fresh reply.
    serverPort(MicroEmu.PORT);
    AccountSession.getInstance().balances.clear();
    fire(AppController.mainScreen, AppController.balanceCommand);
    await("the balance", new Callable<Boolean>() {
      public Boolean call() { return AppController.mainScreen.getItem(0).getText().indexOf("1000 RUB") != -1; }
    });
  }

  @Test
  public void invalidSessionDropsTheStoredOneForANewLogin() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    // A new stub process knows no session, so the balance request gets error 152 and, after the
    // alert, the login screen (id 25) comes back.
    AccountServerTest.stopStub();
    stub(); // a new server: it knows no session
    fire(AppController.mainScreen, AppController.balanceCommand);
    assertEquals(ServerRequest.errorMessage(152), awaitAlert());
    MicroEmu.command(Alert.DISMISS_COMMAND);
    assertTrue(awaitId(25).getItem(1) instanceof PhoneAmountField);
    restart();
    MicroEmu.login(A, "secret");
  }

  @Test
  public void wrongPasswordShowsTheServersErrorText() throws Exception {
    AppDisplay login = freshStart();
    ((PhoneAmountField) login.getItem(1)).setValue(A, true);
    ((MultiTapField) login.getItem(3)).setText("wrong");
    fire(login, AppController.loginCommand);
    // The alert shows the text that ServerRequest.errorMessage gives for code 150.
    assertEquals(ServerRequest.errorMessage(150), awaitAlert());
  }

  @Test
  public void smsCodeRegistersANewPhone() throws Exception {
    AppDisplay login = freshStart();
    ((PhoneAmountField) login.getItem(1)).setValue(NEW, true);
    fire(login, AppController.smsCommand);
    final AppDisplay screen = login;
    // The code field appears at item 5 once the SMS request is answered; its code is read from the
    // stub's log, and a new account shows "0 RUB".
    await("the code field", new Callable<Boolean>() { public Boolean call() { return screen.getItem(5) instanceof MultiTapField; } });
    type((MultiTapField) login.getItem(5), lastMatch("\\+" + NEW + ": confirmation code (\\d+)"));
    fire(login, AppController.loginCommand);
    awaitScreen(false);
    assertEquals("0 RUB", AppController.mainScreen.getItem(0).getText());
  }

  @Test
  public void balanceShowsOneLinePerCurrency() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    AppController.mainScreen.getItem(0).setText("");
    fire(AppController.mainScreen, AppController.balanceCommand);
    await("the balance", new Callable<Boolean>() {
      public Boolean call() { return AppController.mainScreen.getItem(0).getText().length() > 0; }
    });
    String[] lines = AppController.mainScreen.getItem(0).getText().split("\n");
    // Sorted so the assert does not depend on the order in which currencies are listed.
    java.util.Arrays.sort(lines);
    assertArrayEquals(new String[] { "1000 RUB", "20 USD" }, lines);
  }

  static void setPin(String pin) throws Exception {
    AppDisplay s = settings();
    // The settings selection holds, in order, the PIN switch, the PIN and its repeat; setting the
    // PIN returns to the main screen.
    CanvasItem[] f = (CanvasItem[]) s.selection;
    ((TextItem) f[0]).setChecked(true);
    type((MultiTapField) f[1], pin);
    type((MultiTapField) f[2], pin);
    fire(s, AppController.pinCommand);
    awaitScreen(false);
  }

  @Test
  public void storedPinIsAskedAtStart() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    setPin("4321");
    // Blanking the in-memory PIN makes the restart ask for the stored one; a wrong PIN keeps the
    // PIN screen up.
    AccountSession.getInstance().pin = "";
    restart();
    awaitScreen(true);
    MultiTapField pin = (MultiTapField) AppController.pinScreen.getItem(1);
    type(pin, "1111");
    assertSame(AppController.pinScreen, MicroEmu.current());
    type(pin, "4321");
    awaitScreen(false);
  }

  @Test
  public void idleSessionOpensThePinScreenEmptyAndMaskedEachTime() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    setPin("4321");
    MultiTapField pin = (MultiTapField) AppController.pinScreen.getItem(1);
    for (int i = 0; i < 2; i++) {
      // A zero timeout expires the session at once; the finally restores five minutes (300000 ms)
      // so the PIN entry that follows is not cut off. The loop checks twice that the field opens
      // empty and masked.
      AppSettings.getInstance().sessionTimeoutMs = 0;
      try {
        awaitScreen(true);
      } finally {
        AppSettings.getInstance().sessionTimeoutMs = 5 * 60 * 1000;
      }
      assertEquals("", pin.getText());
      assertEquals('*', pin.maskChar);
      type(pin, "4321");
      awaitScreen(false);
    }
  }

  @Test
  public void restoreSendsANewPasswordAfterTheCaptcha() throws Exception {
    AppDisplay login = freshStart();
    ((PhoneAmountField) login.getItem(1)).setValue(B, true);
    fire(login, AppController.restoreCommand);
    AppDisplay captcha = awaitId(102);
    // The captcha code and then the new password are read from the stub's log, and the new
    // password is proved by a login from a clean start.
    type((MultiTapField) captcha.selection, lastMatch("captcha for \\+" + B + ": (\\d+)"));
    fire(captcha, SoftKeyMenu.okCommand);
    assertEquals("На номер +" + B + " было выслано смс с новым паролем", awaitAlert());
    String password = lastMatch("SMS to \\+" + B + ": new password (\\d+)");
    freshStart();
    MicroEmu.login(B, password);
  }

  @Test
  public void passwordChangeIsUsedByTheNextLogin() throws Exception {
    freshStart();
    MicroEmu.login(C, "before");
    AppDisplay s = settings();
    CanvasItem[] f = (CanvasItem[]) s.selection;
    // Items 3 and 4 of the selection are the old and the new password.
    type((MultiTapField) f[3], "before");
    type((MultiTapField) f[4], "after7");
    fire(s, AppController.passwordCommand);
    assertEquals("Пароль успешно изменен", awaitAlert());
    freshStart();
    MicroEmu.login(C, "after7");
  }

  @Test
  public void strengthFollowsTheNewPassword() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    AppDisplay s = settings();
    MultiTapField password = (MultiTapField) ((CanvasItem[]) s.selection)[4];
    BarGraph bar = null;
    // The strength label is the item right after the bar; the first bar's second value goes from
    // 27 for "abc" to 100 for "Abc-def-42".
    for (int i = 0; i < s.items.size(); i++) if (s.items.elementAt(i) instanceof BarGraph) bar = (BarGraph) s.items.elementAt(i);
    CanvasItem label = s.getItem(s.items.indexOf(bar) + 1);
    type(password, "abc");
    assertEquals("Сложность пароля - ненадежный", label.getText());
    assertEquals(27, ((IntPair[]) field(bar, BarGraph.class, "bars"))[0].second);
    type(password, "Abc-def-42");
    assertEquals("Сложность пароля - надежный", label.getText());
    assertEquals(100, ((IntPair[]) field(bar, BarGraph.class, "bars"))[0].second);
  }

  @Test
  public void exitAsksAndYesEndsTheMidlet() throws Exception {
    freshStart();
    MicroEmu.login(A, "secret");
    final Object midlet = AppController.instance;
    fire(AppController.mainScreen, SoftKeyMenu.exitCommand);
    // Exit first asks on screen 1001; after the yes command, the MIDlet's end is seen as the
    // emulator's current MIDlet no longer being this instance.
    AppDisplay ask = awaitId(1001);
    fire(ask, AppController.yesCommand);
    await("the MIDlet's end", new Callable<Boolean>() { public Boolean call() { return MIDletBridge.getCurrentMIDlet() != midlet; } });
  }
}
