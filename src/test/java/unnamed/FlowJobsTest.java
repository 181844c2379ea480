package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 14-20, 22 and 24: the providers with flows of their own, from the catalogue against the stub. */
public class FlowJobsTest {
  static final String PHONE = "79001234567";

  @BeforeClass
  public static void up() throws Exception {
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=100000.00");
    MicroEmu.login(PHONE, "secret");
  }

  static AppDisplay screen() { return MicroEmu.current() instanceof AppDisplay ? (AppDisplay) MicroEmu.current() : null; }

  static void awaitScreen(final String title) throws Exception {
    try {
      MicroEmu.await(title, new Callable<Boolean>() {
        public Boolean call() { return screen() != null && title.equals(screen().getTitle()); }
      });
    } catch (AssertionError e) {
      throw new AssertionError(title + " not shown; " + dump());
    }
  }

  static void fire(Command c) {
    AppDisplay s = screen();
    s.menu.commandAction(c, s);
    MicroEmu.idle();
  }

  static FormItem2 row(String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (text.equals(((FormItem2) s.items.elementAt(i)).getText())) return (FormItem2) s.items.elementAt(i);
    fail("no row " + text + " on " + dump());
    return null;
  }

  /** Picks the row that reads text on the current screen. */
  static void pick(String text) {
    screen().setSelectedItem(row(text));
    fire(CommandMenu2.itemCommand);
  }

  /** Types text into the n-th input of the current screen. */
  static void type(int n, String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (s.items.elementAt(i) instanceof MultiTapField && n-- == 0) {
        ((MultiTapField) s.items.elementAt(i)).setText(text);
        return;
      }
    fail("no input on " + dump());
  }

  static String dump() {
    AppDisplay s = screen();
    if (s == null) return String.valueOf(MicroEmu.current());
    StringBuffer b = new StringBuffer(s.getTitle() + " #" + s.screenId + ":");
    for (int i = 0; i < s.items.size(); i++) {
      FormItem2 f = (FormItem2) s.items.elementAt(i);
      b.append("\n  ").append(f.getClass().getSimpleName()).append(" '").append(f.getText()).append("'");
      if (f instanceof ListItem2 && ((ListItem2) f).getValue() != null) b.append(" = ").append(((ListItem2) f).getValue());
    }
    return b.toString();
  }

  static void catalogue(String group, String provider) throws Exception {
    AppDisplay.show(AppController.mainScreen);
    MicroEmu.idle();
    AppDisplay main = screen();
    main.menu.commandAction(AppController.paymentsCommand, main);
    awaitScreen("Провайдеры");
    pick(group);
    awaitScreen(group);
    pick(provider);
  }

  @Test
  public void bankLoan() throws Exception {
    catalogue("Погашение кредитов", "Банк Русский Стандарт");
    awaitScreen("Банк Русский Стандарт");
    row("Срок зачисления платежа: моментально");
    type(0, "044525151");
    fire(AppController.nextCommand);
    System.out.println(dump());
    fire(AppController.nextCommand);
    System.out.println(dump());
    type(0, "5100921234567894");
    fire(AppController.nextCommand);
    System.out.println(dump());
    type(0, "100");
    fire(AppController.nextCommand);
    System.out.println(dump());
    MicroEmu.await("the receipt", new Callable<Boolean>() {
      public Boolean call() { return screen().menu.commands2 != null && false; }
    });
  }
}
