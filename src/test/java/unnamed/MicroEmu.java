/*
 * Runs AppController inside MicroEmulator in the test JVM, with a display component that draws
 * nothing, and lets tests act as a user through keys, device buttons, commands and a scripted
 * login. Synchronisation goes through the MIDlet's own event queue: idle waits for queued serial
 * callbacks, and await polls a condition between idles. The stub wallet server runs as a separate
 * java process, started once per JVM, and its output goes to a log file that tests read. start
 * writes a JAD naming the server URL before each MIDlet start, so serverPort must be set before
 * start is called.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test harness: runs the MIDlet in MicroEmulator in this JVM, headless, and drives it like a user. */
public final class MicroEmu {
  static Common common;
  static final NoUiDisplayComponent dc = new NoUiDisplayComponent();
  static final List<String> platformRequests = new ArrayList<String>();
  /**
   * One input method, display and font manager serve the whole JVM; resources load through the
   * running MIDlet's class, so a MIDlet must be current.
   */
  static final EmulatorContext ctx = new EmulatorContext() {
    final InputMethod im = new J2SEInputMethod();
    final DeviceDisplay dd = new J2SEDeviceDisplay(this);
    final FontManager fm = new J2SEFontManager();
    public DisplayComponent getDisplayComponent() { return dc; }
    public InputMethod getDeviceInputMethod() { return im; }
    public DeviceDisplay getDeviceDisplay() { return dd; }
    public FontManager getDeviceFontManager() { return fm; }
    public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
    // Records the URL instead of opening it, so a test can assert each request the app made, in
    // order; nothing here clears the list, so it grows across starts in one JVM.
    public boolean platformRequest(String url) { platformRequests.add(url); return false; }
  };

  /**
   * Overridable with -Dstub.port; build.dir decides where the JAD and the stub log are written.
   */
  static final int PORT = Integer.getInteger("stub.port", 18081);
  static final String DIR = System.getProperty("build.dir", "target");
  /** The port that the next start's JAD names; a test may point it at a closed one. */
  static int serverPort = PORT;

  /** Starts AppController with a JAD whose server URL points at the stub. */
  public static synchronized MIDlet start() throws java.io.IOException {
    // Rewritten on every start, so a changed serverPort takes effect at the next start; the stub
    // itself always listens on PORT.
    java.nio.file.Files.write(java.nio.file.Paths.get(DIR, "test.jad"), ("MIDlet-Name: Wallet\nMIDlet-Version: 1.0\n"
        + "Wallet-Server-Url: http://127.0.0.1:" + serverPort + "/j2me/xml\n").getBytes("UTF-8"));
    // Created once and reused, so repeated starts share one emulator context.
    if (common == null) common = new Common(ctx);
    List<String> p = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
        "unnamed.AppController", "--propertiesjad", DIR + "/test.jad"));
    // Memory RMS keeps records only inside this JVM; the system class loader finds the MIDlet on
    // the test classpath.
    common.initParams(p, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    common.initMIDlet(true);
    idle();
    return MIDletBridge.getCurrentMIDlet();
  }

  public static DisplayAccess da() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

  public static Displayable current() { return da().getCurrent(); }

  /** Drains the event queue three times. */
  public static void idle() {
    // A runnable queued by a serial callback runs only after this pass's marker, so three passes
    // let short chains of queued work finish before the caller inspects the screen.
    for (int i = 0; i < 3; i++) {
      final CountDownLatch latch = new CountDownLatch(1);
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
        public void run() { latch.countDown(); }
      });
      try { latch.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** Waits until the condition holds, up to ten seconds. */
  public static void await(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
    // Drains the queue before each check, so the condition sees state that pending callbacks set;
    // it polls every 50 ms and fails with the awaited description after ten seconds.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      idle();
      if (Boolean.TRUE.equals(cond.call())) return;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /**
   * A press and release pair, followed by idle, so the key's effects are applied before the caller
   * continues.
   */
  public static void key(int code) { da().keyPressed(code); da().keyReleased(code); idle(); }

  public static void press(String btn) {
    J2SEButton b = button(btn);
    J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    // Goes through the device input method by button name, with no character attached; button
    // throws IllegalArgumentException for a name the device lacks.
    im.buttonPressed(b, '\0'); im.buttonReleased(b, '\0'); idle();
  }

  public static void command(Command c) { da().commandAction(c, current()); idle(); }

  static J2SEButton button(String n) {
    for (Object o : DeviceFactory.getDevice().getButtons())
      if (((J2SEButton) o).getName().equals(n)) return (J2SEButton) o;
    throw new IllegalArgumentException(n);
  }

  static Process stub;

  /** Starts the stub wallet server on the test JAD's port with these seed options; it stops with the JVM. */
  public static synchronized void startStub(String... seeds) throws Exception {
    // Only the first call starts a server; seeds passed on later calls in the same JVM are
    // ignored, so classes that need different seeds need their own JVM.
    if (stub != null) return;
    // Launches the stub as a single-file source program with the running JVM's java, so the
    // working directory must contain stubs/.
    List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/WalletServer.java", "--port", "" + PORT));
    cmd.addAll(Arrays.asList(seeds));
    final Process started = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new java.io.File(DIR, "stub.log")).start();
    stub = started;
    // The hook destroys the process when the test JVM exits, since nothing else here stops it.
    Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { started.destroy(); } });
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      // Ready means the port accepts a TCP connection; checked every 100 ms for up to thirty
      // seconds.
      try { new java.net.Socket("127.0.0.1", PORT).close(); return; } catch (java.io.IOException e) { Thread.sleep(100); }
    }
    throw new AssertionError("stub server did not start, see target/stub.log");
  }

  /** The lines the stub printed (SMS codes, captcha answers, transactions). */
  public static String stubLog() throws java.io.IOException {
    return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(DIR, "stub.log")), "UTF-8");
  }

  public static void resetRms() { MIDletBridge.getRecordStoreManager().deleteStores(); }

  /**
   * Before the first start no Common exists, so deletion is skipped.
   */
  public static void resetRmsIfStarted() { if (common != null) resetRms(); }
  /** Starts the MIDlet if it is not running, logs in on the login screen and waits for the main screen. */
  public static void login(String phone, String password) throws Exception {
    // Reuses a running MIDlet; otherwise starts one with the current serverPort.
    if (AppController.instance == null) start();
    await("the login screen", new java.util.concurrent.Callable<Boolean>() {
      // The login screen is recognised by a PhoneAmountField at item 1; the password field is then
      // taken as item 3.
      public Boolean call() { return current() instanceof AppDisplay && ((AppDisplay) current()).getItem(1) instanceof PhoneAmountField; }
    });
    final AppDisplay s = (AppDisplay) current();
    ((PhoneAmountField) s.getItem(1)).setValue(phone, true);
    ((MultiTapField) s.getItem(3)).setText(password);
    // Fires the login command through the screen's menu directly rather than through key presses.
    s.menu.commandAction(AppController.loginCommand, s);
    await("the main screen", new java.util.concurrent.Callable<Boolean>() {
      public Boolean call() { return current() == AppController.mainScreen; }
    });
  }
}
