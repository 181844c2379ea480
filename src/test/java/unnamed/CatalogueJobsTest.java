package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8-13, 32, 33 and 40: the catalogue, search, phone lookup, paying, favourites and input fields. */
public class CatalogueJobsTest {
  static final String PHONE = "79161234567";

  @BeforeClass
  public static void up() throws Exception {
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=1000.00");
    MicroEmu.start();
    login(PHONE, "secret");
  }

  static AppDisplay screen() { return MicroEmu.current() instanceof AppDisplay ? (AppDisplay) MicroEmu.current() : null; }

  static void awaitScreen(final String title) throws Exception {
    MicroEmu.await(title, new Callable<Boolean>() {
      public Boolean call() { return screen() != null && title.equals(screen().getTitle()); }
    });
  }

  static void login(String phone, String password) throws Exception {
    MicroEmu.await("the login screen", new Callable<Boolean>() {
      public Boolean call() { return screen() != null && screen().screenId == 25; }
    });
    AppDisplay login = screen();
    ((PhoneAmountField) login.getItem(1)).distributeText(phone);
    ((MultiTapField) login.getItem(3)).setText(password);
    fire(login, AppController.loginCommand);
    MicroEmu.await("the main screen", new Callable<Boolean>() {
      public Boolean call() { return screen() == AppController.mainScreen; }
    });
  }

  static void fire(AppDisplay s, javax.microedition.lcdui.Command c) {
    s.menu.commandAction(c, s);
    MicroEmu.idle();
  }

  /** Picks the row that reads text on the current screen. */
  static void pick(String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (text.equals(((FormItem2) s.items.elementAt(i)).getText())) {
        s.setSelectedItem((FormItem2) s.items.elementAt(i));
        fire(s, CommandMenu2.itemCommand);
        return;
      }
    fail("no row " + text + " on " + s.getTitle());
  }

  static void home() {
    AppDisplay.show(AppController.mainScreen);
    MicroEmu.idle();
  }

  @Test
  public void catalogueOpensGroupsAndProviders() throws Exception {
    home();
    fire(AppController.mainScreen, AppController.paymentsCommand);
    awaitScreen("Провайдеры");
    assertEquals(40, screen().screenId);
    pick("Сотовая связь");
    awaitScreen("Сотовая связь");
    pick("МТС");
    awaitScreen("МТС");
  }

  /** Types text into a field through "Вставить символ": fire on the field, the TextBox, OK. */
  static void type(FormItem2 field, String text) {
    AppDisplay s = screen();
    s.setSelectedItem(field);
    MicroEmu.key(-5);
    javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) MicroEmu.current();
    box.setString(text);
    MicroEmu.command(MultiTapField.okCommand);
  }

  static FormItem2 row(String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (text.equals(((FormItem2) s.items.elementAt(i)).getText())) return (FormItem2) s.items.elementAt(i);
    return null;
  }

  /** The rows below the catalogue's search field. */
  static String results(MultiTapField field) {
    StringBuffer b = new StringBuffer();
    AppDisplay s = field.getScreen();
    for (int i = s.items.indexOf(field) + 1; i < s.items.size(); i++) {
      FormItem2 item = (FormItem2) s.items.elementAt(i);
      b.append(item.getText()).append(item.icon != null ? "+icon" : "").append(';');
    }
    return b.toString();
  }

  static MultiTapField openSearch() throws Exception {
    home();
    fire(AppController.mainScreen, AppController.paymentsCommand);
    awaitScreen("Провайдеры");
    return (MultiTapField) screen().items.lastElement();
  }

  @Test
  public void searchListsMatchesWithIconsAndFindsByCode() throws Exception {
    final MultiTapField field = openSearch();
    type(field, "мега");
    MicroEmu.await("results", new Callable<Boolean>() {
      public Boolean call() { return results(field).contains("Северо-Запад") && !results(field).contains("Поиск..."); }
    });
    assertEquals("МегаФон+icon;МегаФон: филиалы+icon;МегаФон Северо-Запад+icon;", results(field));
    pick("МегаФон");
    System.err.println("DBG " + MicroEmu.current() + " " + (screen()!=null? screen().getTitle()+" cur="+screen().getCurrentItem()+" "+screen().getCurrentItem().getText()+" data="+screen().getCurrentItem().data:""));
    awaitScreen("МегаФон");
  }

  @Test
  public void searchByCodeAndShortQueries() throws Exception {
    final MultiTapField field = openSearch();
    type(field, "1147");
    MicroEmu.await("provider 1147", new Callable<Boolean>() {
      public Boolean call() { return results(field).equals("Ростелеком (интернет)+icon;"); }
    });
    type(field, "ме");
    MicroEmu.await("no results", new Callable<Boolean>() {
      public Boolean call() { return results(field).equals(""); }
    });
  }
}
