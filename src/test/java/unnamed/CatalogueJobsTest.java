/*
 * JUnit 4 tests that start the stub server with one account holding RUB and USD balances, boot the
 * emulator and log in once for the whole class, then drive the app through its screens. They cover
 * the provider catalogue, search, operator lookup by phone number, paying with commission,
 * favourites and the date picker. The tests share one emulator and one session, so balances and
 * saved favourites carry over from test to test. Each test starts from the main screen through
 * home() or a helper that calls it. Helpers send commands straight to a screen's menu, find rows
 * by their exact text and flatten screens into strings for assertions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The catalogue, search, phone lookup, paying, favourites and input fields. */
public class CatalogueJobsTest {
  static final String PHONE = "79161234567";

  @BeforeClass
  public static void up() throws Exception {
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=1000.00,USD=20");
    MicroEmu.start();
    login(PHONE, "secret");
  }

  /**
   * Null while the display shows anything other than an AppDisplay, such as an Alert or a system
   * TextBox, so callers check for null before reading the title.
   */
  static AppDisplay screen() { return MicroEmu.current() instanceof AppDisplay ? (AppDisplay) MicroEmu.current() : null; }

  static void awaitScreen(final String title) throws Exception {
    MicroEmu.await(title, new Callable<Boolean>() {
      public Boolean call() { return screen() != null && title.equals(screen().getTitle()); }
    });
  }

  /**
   * Waits for screenId 25, fills item 1 with the phone and item 3 with the password, then fires
   * the login command. It returns only once the main screen is current, so every test starts with
   * a session.
   */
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

  /**
   * Calls the screen's menu listener directly, as if the command had been chosen from the soft-key
   * menu, and then runs MicroEmu.idle.
   */
  static void fire(AppDisplay s, javax.microedition.lcdui.Command c) {
    s.menu.commandAction(c, s);
    MicroEmu.idle();
  }

  /** Picks the row that reads text on the current screen. */
  static void pick(String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (text.equals(((CanvasItem) s.items.elementAt(i)).getText())) {
        s.setSelectedItem((CanvasItem) s.items.elementAt(i));
        fire(s, SoftKeyMenu.itemCommand);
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
  static void type(CanvasItem field, String text) {
    AppDisplay s = screen();
    s.setSelectedItem(field);
    // The key press on the selected field makes a Form or a TextBox current; the Form case puts
    // the text into its first item, a TextField.
    MicroEmu.key(-5);
    if (MicroEmu.current() instanceof javax.microedition.lcdui.Form)
      ((javax.microedition.lcdui.TextField) ((javax.microedition.lcdui.Form) MicroEmu.current()).get(0)).setString(text);
    else
      ((javax.microedition.lcdui.TextBox) MicroEmu.current()).setString(text);
    MicroEmu.command(MultiTapField.okCommand);
  }

  /** Presses the keypad keys of these digits. */
  static void keys(String digits) {
    for (int i = 0; i < digits.length(); i++)
      MicroEmu.key(digits.charAt(i));
  }

  /**
   * Unlike pick, this returns null when no row matches, so callers can poll for a row that appears
   * later.
   */
  static CanvasItem row(String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (text.equals(((CanvasItem) s.items.elementAt(i)).getText())) return (CanvasItem) s.items.elementAt(i);
    return null;
  }

  /** The rows below the catalogue's search field. */
  static String results(MultiTapField field) {
    // Each row adds its text, "+icon" when it has an icon, and ';', so three matches read
    // "A+icon;B+icon;C+icon;".
    StringBuffer b = new StringBuffer();
    AppDisplay s = field.getScreen();
    for (int i = s.items.indexOf(field) + 1; i < s.items.size(); i++) {
      CanvasItem item = (CanvasItem) s.items.elementAt(i);
      b.append(item.getText()).append(item.icon != null ? "+icon" : "").append(';');
    }
    return b.toString();
  }

  static MultiTapField openSearch() throws Exception {
    home();
    fire(AppController.mainScreen, AppController.paymentsCommand);
    awaitScreen("Провайдеры");
    // The search field is the last item of the catalogue screen.
    return (MultiTapField) screen().items.lastElement();
  }

  @Test
  public void searchListsMatchesWithIcons() throws Exception {
    final MultiTapField field = openSearch();
    type(field, "мега");
    // "Поиск..." appears as a row while the search runs, so the wait also needs it to be gone
    // before comparing.
    MicroEmu.await("results", new Callable<Boolean>() {
      public Boolean call() { return results(field).contains("Северо-Запад") && !results(field).contains("Поиск..."); }
    });
    assertEquals("МегаФон+icon;МегаФон: филиалы+icon;МегаФон Северо-Запад+icon;", results(field));
    // From the search field these two key presses must land on a result and open it, since the
    // МегаФон screen has to follow.
    MicroEmu.key(-2);
    MicroEmu.key(-5);
    awaitScreen("МегаФон");
  }

  @Test
  public void searchByCodeFindsTheProvider() throws Exception {
    final MultiTapField field = openSearch();
    type(field, "1147");
    // 1147 is the code the stub logs for payments to Ростелеком (интернет), so searching by code
    // must return that single provider.
    MicroEmu.await("results", new Callable<Boolean>() {
      public Boolean call() { return results(field).length() > 0 && !results(field).contains("Поиск..."); }
    });
    assertEquals("Ростелеком (интернет)+icon;", results(field));
  }

  @Test
  public void shortQuerySearchesNothing() throws Exception {
    final MultiTapField field = openSearch();
    // A two-letter query must add no rows at all, not even the searching placeholder, so the item
    // count stays unchanged.
    int before = field.getScreen().items.size();
    type(field, "ме");
    assertEquals("", results(field));
    assertEquals(before, field.getScreen().items.size());
  }

  static String alertText() throws Exception {
    MicroEmu.await("an alert", new Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof javax.microedition.lcdui.Alert; }
    });
    String text = ((javax.microedition.lcdui.Alert) MicroEmu.current()).getString();
    // Dismisses the alert by putting AppDisplay.current() back on the display.
    AppDisplay.getDisplay().setCurrent(AppDisplay.current());
    MicroEmu.idle();
    return text;
  }

  static String rows(AppDisplay s) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.items.size(); i++) {
      CanvasItem item = (CanvasItem) s.items.elementAt(i);
      // Each row is its text, then a space and the value for a TextItem with a value, then '|',
      // e.g. "Сумма к списанию: 110|".
      b.append(item.getText()).append(item instanceof TextItem && ((TextItem) item).getValue() != null ? " " + ((TextItem) item).getValue() : "").append('|');
    }
    return b.toString();
  }

  static CanvasItem input(AppDisplay s, Class kind, int n) {
    for (int i = 0; i < s.items.size(); i++)
      if (kind.isInstance(s.items.elementAt(i)) && n-- == 0) return (CanvasItem) s.items.elementAt(i);
    return null;
  }

  /** Opens Ростелеком's form from the catalogue. */
  static AppDisplay openRostelecom() throws Exception {
    home();
    fire(AppController.mainScreen, AppController.paymentsCommand);
    awaitScreen("Провайдеры");
    pick("Прочие услуги");
    awaitScreen("Прочие услуги");
    pick("Ростелеком (интернет)");
    awaitScreen("Ростелеком (интернет)");
    return screen();
  }

  /** The main screen's balance row, which shows the session's balances as soon as the screen is shown. */
  static String balance() {
    home();
    return AppController.mainScreen.getItem(0).getText();
  }

  @Test
  public void payProviderShowsDetailsAndSavesFavourite() throws Exception {
    // Payment inputs are the first and second PhoneAmountField: the account number, then the
    // amount.
    AppDisplay form = openRostelecom();
    PhoneAmountField account = (PhoneAmountField) input(form, PhoneAmountField.class, 0);
    PhoneAmountField amount = (PhoneAmountField) input(form, PhoneAmountField.class, 1);
    // An empty account fails first, then a missing amount, so the alerts come in the order the
    // form checks its fields.
    fire(form, AppController.nextCommand);
    assertEquals("Неверно введено поле: Номер лицевого счета", alertText());
    form.setSelectedItem(account);
    // Real keypad presses here, not setText, so getRawText must give back exactly the digits.
    keys("770012345678");
    assertEquals("770012345678", account.getRawText());
    fire(form, AppController.nextCommand);
    assertEquals("Введите сумму", alertText());
    type(amount, "100");
    // 100 RUB entered shows 110 to be debited, i.e. a 10 RUB commission in this case.
    assertTrue(rows(form), rows(form).contains("Сумма к списанию: 110|"));
    fire(form, AppController.nextCommand);
    MicroEmu.await("the details", new Callable<Boolean>() {
      public Boolean call() { return screen() != null && rows(screen()).contains("Платеж будет добавлен в избранные"); }
    });
    String details = rows(screen());
    assertTrue(details, details.contains("Провайдер Ростелеком (интернет)|Сумма к зачислению: 100 RUB|Сумма к списанию: 110 RUB|Номер лицевого счета 770012345678|"));
    // Back from the details returns to the very same form object, which now also shows the
    // credited amount.
    fire(screen(), SoftKeyMenu.backCommand);
    assertSame(form, screen());
    assertTrue(rows(form), rows(form).contains("Сумма к зачислению: 100|"));
    String balance = balance();
    // 1000.00 RUB at start minus the 110 debited gives 890.
    assertTrue(balance, balance.contains("890 RUB"));
    // Favourites are kept in the "favorites" record store; the count is kept to check that a
    // repeat doesn't add another record.
    javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("favorites", false);
    int saved = store.getNumRecords();
    assertTrue(saved > 0);
    home();
    fire(AppController.mainScreen, AppController.favoritesCommand);
    awaitScreen("Избранное");
    screen().setSelectedItem(row("Ростелеком (интернет) 770012345678"));
    fire(screen(), AppController.repeatCommand);
    awaitScreen("Ростелеком (интернет)");
    fire(screen(), AppController.nextCommand);
    MicroEmu.await("the repeat's details", new Callable<Boolean>() {
      public Boolean call() { return screen() != null && rows(screen()).startsWith("Провайдер Ростелеком (интернет)|"); }
    });
    // A repeated favourite doesn't carry the note about being added to favourites, and the record
    // count must stay the same.
    assertFalse(rows(screen()), rows(screen()).contains("Платеж будет добавлен в избранные"));
    assertEquals(saved, store.getNumRecords());
    String after = balance();
    // The repeat debits another 110: 890 − 110 = 780.
    assertTrue(after, after.contains("780 RUB"));
    store.closeRecordStore();
  }

  static AppDisplay openMobile(String name) throws Exception {
    home();
    fire(AppController.mainScreen, AppController.paymentsCommand);
    awaitScreen("Провайдеры");
    pick("Сотовая связь");
    awaitScreen("Сотовая связь");
    pick(name);
    awaitScreen(name);
    return screen();
  }

  @Test
  public void phoneNumberShowsItsOperator() throws Exception {
    // The form is Билайн's, yet the detected operator follows the number typed, not the provider
    // picked.
    final AppDisplay form = openMobile("Билайн");
    final PhoneAmountField phone = (PhoneAmountField) input(form, PhoneAmountField.class, 0);
    form.setSelectedItem(phone);
    keys("9161234567");
    MicroEmu.await("the operator", new Callable<Boolean>() {
      // Ten keypad digits render as "(916)123-45-67"; the operator row and the field's icon only
      // appear once the lookup answers.
      public Boolean call() { return rows(form).contains("|(916)123-45-67|Провайдер: МТС|") && phone.icon != null; }
    });
    type(phone, "+79991234567");
    MicroEmu.await("no operator", new Callable<Boolean>() {
      // Retyping the number, here with a leading +7, must clear the operator row's name and drop
      // the icon.
      public Boolean call() { return rows(form).contains("|(999)123-45-67|Провайдер не определен|") && phone.icon == null; }
    });
  }

  /** Pays Ростелеком this many RUB from the source picked in "Способ оплаты"; 5 RUB cost 15.00 with the commission. */
  static void payFrom(String source, long roubles) throws Exception {
    AppDisplay form = openRostelecom();
    // The first ChoiceField is "Способ оплаты"; the key press opens its list of sources as an
    // AppDisplay whose rows pick can read.
    form.setSelectedItem(input(form, ChoiceField.class, 0));
    MicroEmu.key(-5);
    String rows = rows(screen());
    assertTrue(rows, rows.contains(" (RUB)|") && rows.contains(" (USD)|") && rows.contains("Cчет МТС|"));
    pick(source);
    assertSame(form, screen());
    assertEquals(source, ((ChoiceField) input(form, ChoiceField.class, 0)).getText());
    ((PhoneAmountField) input(form, PhoneAmountField.class, 0)).distributeText("770012345678");
    ((PhoneAmountField) input(form, PhoneAmountField.class, 1)).setAmount(roubles, 0);
    fire(form, AppController.nextCommand);
  }

  /** Waits for the payment's details, shown once the reply is in, and for this line in the stub's log. */
  static void awaitPaid(final String log) throws Exception {
    MicroEmu.await("the details", new Callable<Boolean>() {
      public Boolean call() { return screen() != null && rows(screen()).startsWith("Провайдер Ростелеком (интернет)|"); }
    });
    // On failure the whole stub log is the assertion message.
    assertTrue(MicroEmu.stubLog(), MicroEmu.stubLog().contains(log));
  }

  @Test
  public void paymentIsTakenFromTheChosenSource() throws Exception {
    // Balances are keyed by numeric currency code: "643" is RUB and "840" USD, the latter starting
    // at the "20" set in up().
    java.util.Hashtable balances = AccountSession.getInstance().balances;
    String rub = (String) balances.get("643");
    payFrom("Cчет МТС", 5);
    // 5 RUB plus commission is 15.00 RUB, taken from the MTS account, so neither session balance
    // moves.
    awaitPaid("-15.00 RUB payment to 1147 from account 1800");
    assertEquals(rub, balances.get("643"));
    assertEquals("20", balances.get("840"));
    payFrom(new PaymentMethod(7).getName() + " (USD)", 5);
    // From the USD source the same 15.00 RUB costs 0.49 USD: 20 − 0.49 = 19.51, while RUB stays as
    // it was.
    awaitPaid("-0.49 USD payment to 1147");
    assertEquals(rub, balances.get("643"));
    assertEquals("19.51", balances.get("840"));
    payFrom(new PaymentMethod(7).getName() + " (USD)", 700);
    // 700 RUB from the USD source is refused, and the alert must carry exactly the text
    // ServerRequest.errorMessage(220) gives.
    assertEquals(ServerRequest.errorMessage(220), alertText());
  }

  @Test
  public void dateIsChosenInTheDateForm() throws Exception {
    home();
    fire(AppController.mainScreen, AppController.paymentsCommand);
    awaitScreen("Провайдеры");
    pick("Прочие услуги");
    awaitScreen("Прочие услуги");
    pick("Оплата штрафа ГИБДД");
    MicroEmu.await("the fine", new Callable<Boolean>() {
      public Boolean call() { return screen() != null && row("Дата постановления") != null; }
    });
    AppDisplay s = screen();
    // The date input is the item right after its caption row.
    PhoneAmountField date = (PhoneAmountField) s.items.elementAt(s.items.indexOf(row("Дата постановления")) + 1);
    s.setSelectedItem(date);
    MicroEmu.key(-5);
    javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) MicroEmu.current();
    java.util.Calendar day = java.util.Calendar.getInstance();
    // Calendar months count from zero, so month index 1 is the second month and the field reads 02
    // for it; the time of day left in the Calendar doesn't show in the text.
    day.set(2020, 1, 3);
    ((javax.microedition.lcdui.DateField) form.get(0)).setDate(day.getTime());
    MicroEmu.command(MultiTapField.okCommand);
    assertEquals("03.02.2020", date.getText());
    // The date must reach the field through the same path as typing, so edited is set.
    assertTrue("the field's listeners hear of the new date", date.edited);
  }
}
