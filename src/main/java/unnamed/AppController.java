package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the preloader while the loaders run, then the login or the main screen,
 * and routes the catalogue's choices to their payment flows.
 */
public class AppController extends MIDlet implements EventListener, ActionListener {

  public static AppController instance;
  public static AppController midlet;
  public static String edition = "";

  public static Command nextCommand;
  public static Command yesCommand;
  public static Command noCommand;
  public static Command menuCommand;
  public static Command confirmCommand;
  public static Command okCommand;
  public static Command backCommand;

  public static Image smallIcon;
  public static Image bigIcon;
  public static Image defaultIcon;
  public static Image lowIcon;
  public static Image midIcon;
  public static Image highIcon;
  public static Image creditIcon;
  public static Image debitIcon;
  public static Image prepaidIcon;
  public static Image addFavoriteCommand;

  public static ActionListener actionListener;
  public static ActionListener defaultListener;
  public static AppDisplay mainScreen;
  public static AppDisplay targetScreen;
  public static int messageId;

  private Provider provider;

  static Provider getProvider(AppController controller) {
    return controller.provider;
  }

  static void setProvider(AppController controller, Provider provider) {
    controller.provider = provider;
  }

  static void openScreen(Object screen) {
    AppDisplay.show((AppDisplay) screen);
  }

  protected void startApp() {
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  final void handlePayment(Object source, Payment payment, Object target) {
  }

  final void proceed(Object source, Object target) {
  }

  final void continueLogin(Object source, Object target) {
  }

  public void onEvent(FormItem2 item, short event) {
  }

  public boolean handleItemAction(FormItem item, String message, RequestSender2 sender, int code) {
    return true;
  }

  public boolean handleItemSelected(FormItem item, String message, RequestSender2 sender) {
    return true;
  }

  public boolean handleItemCancel(FormItem item, String message, RequestSender2 sender) {
    return true;
  }

  public boolean handleIndexAction(FormItem item, String message, int code) {
    return true;
  }
}
