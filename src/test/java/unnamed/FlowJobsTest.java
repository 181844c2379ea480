/*
 * JUnit 4 tests for providers whose payment spans several pages: a bank loan with BIK and card or
 * account checks, a traffic fine, an airline booking and a money transfer. up() starts the stub
 * with a funded account, one airline booking and one transfer card, then logs in once for the
 * class. Each test enters through catalogue(), fills pages with the type and pay helpers, moves on
 * with the next command and finally checks the debit written to the stub log. Failures report
 * dump(), the current screen's title, id and every item, or the alert text.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** The providers with flows of their own, from the catalogue against the stub. */
public class FlowJobsTest {
  static final String PHONE = "79001234567";

  @BeforeClass
  public static void up() throws Exception {
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=100000.00", "--booking", "982:ABC123:Москва - Сочи:2:5230.50:эконом", "--unistream", "1234567890:Петров:Петр:Петрович");
    MicroEmu.login(PHONE, "secret");
  }

  static AppDisplay screen() { return MicroEmu.current() instanceof AppDisplay ? (AppDisplay) MicroEmu.current() : null; }

  static void awaitScreen(final String title) throws Exception {
    try {
      MicroEmu.await(title, new Callable<Boolean>() {
        public Boolean call() { return screen() != null && title.equals(screen().getTitle()); }
      });
    } catch (AssertionError e) {
      // Rethrows with the screen dump so a failed wait shows where the flow actually stopped.
      throw new AssertionError(title + " not shown; " + dump());
    }
  }

  static void fire(Command c) {
    AppDisplay s = screen();
    s.menu.commandAction(c, s);
    MicroEmu.idle();
  }

  /**
   * Fails with a dump when no row has exactly this text, so a bare call also asserts the row
   * exists.
   */
  static CanvasItem row(String text) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (text.equals(((CanvasItem) s.items.elementAt(i)).getText())) return (CanvasItem) s.items.elementAt(i);
    fail("no row " + text + " on " + dump());
    return null;
  }

  /** Picks the row that reads text on the current screen. */
  static void pick(String text) {
    screen().setSelectedItem(row(text));
    fire(SoftKeyMenu.itemCommand);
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

  /** Types text into the input below the caption. */
  static void type(String caption, String text) {
    AppDisplay s = screen();
    MultiTapField f = (MultiTapField) s.items.elementAt(s.items.indexOf(row(caption)) + 1);
    s.setSelectedItem(f);
    // The field is selected first, then set, as the caption's input is the very next item.
    f.setText(text);
  }

  /** Enters the amount and pays. */
  static void pay(long rubles) {
    AppDisplay s = screen();
    for (int i = 0; i < s.items.size(); i++)
      if (((CanvasItem) s.items.elementAt(i)).getText().startsWith("Сумма, "))
        ((PhoneAmountField) s.items.elementAt(i + 1)).setAmount(rubles, 0);
    fire(AppController.nextCommand);
  }

  static String dump() {
    AppDisplay s = screen();
    // While an alert is up only its text is returned, so awaitText can also match alert messages.
    if (MicroEmu.current() instanceof Alert) return "alert " + ((Alert) MicroEmu.current()).getString();
    StringBuffer b = new StringBuffer(s.getTitle() + " #" + s.screenId + ":");
    for (int i = 0; i < s.items.size(); i++) {
      CanvasItem f = (CanvasItem) s.items.elementAt(i);
      b.append("\n  ").append(f.getClass().getSimpleName()).append(" '").append(f.getText()).append("'");
      if (f instanceof TextItem && ((TextItem) f).getValue() != null) b.append(" = ").append(((TextItem) f).getValue());
    }
    return b.toString();
  }

  /**
   * Stops after picking the provider; callers wait for the provider's own first screen, whose
   * title may differ from its name.
   */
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

  static void awaitText(final String text) throws Exception {
    try {
      MicroEmu.await(text, new Callable<Boolean>() {
        // Matches anywhere in the dump: titles, captions, values or an alert's text.
        public Boolean call() { return dump().indexOf(text) >= 0; }
      });
    } catch (AssertionError e) {
      throw new AssertionError(text + " not shown; " + dump());
    }
  }

  /** The text of the alert now shown, which is dismissed. */
  static String alert() throws Exception {
    MicroEmu.await("an alert", new Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof Alert; }
    });
    String text = ((Alert) MicroEmu.current()).getString();
    // Dismisses the alert by showing AppDisplay.current() again.
    AppDisplay.show(AppDisplay.current());
    MicroEmu.idle();
    return text;
  }

  @Test
  public void bankLoanPaysThroughItsPagesWithCheckThenPay() throws Exception {
    catalogue("Погашение кредитов", "Банк Русский Стандарт");
    awaitScreen("Банк Русский Стандарт");
    row("Комиссия Демо Пэй: 1% от суммы платежа, но не менее 30 руб.");
    row("Срок зачисления платежа: моментально");
    type(0, "044525151");
    fire(AppController.nextCommand);
    row("По номеру карты");
    fire(AppController.nextCommand);
    type("Номер карты", "5100921234567894");
    fire(AppController.nextCommand);
    pay(150);
    awaitText("Провайдер");
    String log = MicroEmu.stubLog();
    // 1% of 150 is 1.50, below the 30 RUB minimum, so 30 is charged: 150 + 30 = 180.
    assertTrue(log, log.indexOf("-180.00 RUB payment to 1183") > 0);
  }

  @Test
  public void bankPaymentFormAsksOnlyTheSumAndSendsTheRequisitesAsEntered() throws Exception {
    catalogue("Погашение кредитов", "ОТП Банк");
    awaitScreen("ОТП Банк");
    type(0, "044525311");
    fire(AppController.nextCommand);
    type("Номер кредитного договора", "2012345678");
    fire(AppController.nextCommand);
    screen().setSelectedItem(row("По номеру счета"));
    // The key press on the selected row chooses the account route instead of the card route.
    MicroEmu.key(-5);
    fire(AppController.nextCommand);
    type("Номер счета", "40817810500000054321");
    fire(AppController.nextCommand);
    awaitText("Сумма, RUB:");
    int inputs = 0;
    for (int i = 0; i < screen().items.size(); i++)
      inputs += screen().items.elementAt(i) instanceof PhoneAmountField ? 1 : 0;
    // Only the sum is asked on the last page; the requisites come from earlier pages.
    assertEquals(dump(), 1, inputs);
    pay(200);
    awaitText("Провайдер");
    String log = MicroEmu.stubLog();
    // 200 RUB costs 250; the request as sent must carry the account and contract exactly as typed.
    assertTrue(log, log.contains("-250.00 RUB payment to 1184\n  as sent: ")
        && log.contains("<extra name=\"account\">40817810500000054321</extra><extra name=\"contract\">2012345678</extra>"));
  }

  @Test
  public void bankRequisitesAreChecked() throws Exception {
    catalogue("Погашение кредитов", "Банк Русский Стандарт");
    awaitScreen("Банк Русский Стандарт");
    type(0, "044525999");
    fire(AppController.nextCommand);
    assertTrue(alert().endsWith("Данный БИК не принадлежит банку"));
    type(0, "044525151");
    fire(AppController.nextCommand);
    // The second next accepts the card route without changing it.
    fire(AppController.nextCommand);
    type("Номер карты", "4111111111111111");
    fire(AppController.nextCommand);
    assertEquals("Неверно введено поле: Номер карты.\nОшибка в номере карты (не пройдена проверка на БИН)", alert());
    // This card number differs from the accepted one only in its last digit, which fails the
    // control check.
    type("Номер карты", "5100921234567895");
    fire(AppController.nextCommand);
    assertTrue(alert().endsWith("(не пройдена проверка на ключевание)"));
    // Back returns to the route choice, where the account route can be picked.
    fire(SoftKeyMenu.backCommand);
    screen().setSelectedItem(row("По номеру счета"));
    MicroEmu.key(-5);
    fire(AppController.nextCommand);
    type("Номер счета", "40817810000000012345");
    fire(AppController.nextCommand);
    assertTrue(alert().endsWith("Ошибка в номере счета (не пройдена проверка на ключевание)"));
    // Changing one digit of the account number passes the control check and leads to the sum page.
    type("Номер счета", "40817810900000012345");
    fire(AppController.nextCommand);
    awaitText("Сумма, RUB:");
  }

  @Test
  public void fineAsksOkatoThenRecipientThenPays() throws Exception {
    catalogue("Прочие услуги", "Оплата штрафа ГИБДД");
    awaitText("Введите номер постановления. Вы можете найти этот номер в заголовке вашего штрафа.");
    type("Номер постановления", "77AB12345678");
    type("Дата постановления", "01.02.2020");
    fire(AppController.nextCommand);
    awaitText("ОКАТО");
    type("ОКАТО", "45000000000");
    fire(AppController.nextCommand);
    awaitText("Подразделение: ОБ ДПС ГИБДД УВД по ЦАО");
    // Picks the first listed department before the sender's details are asked.
    screen().setSelectedItem(screen().getItem(0));
    fire(SoftKeyMenu.selectCommand);
    type("Фамилия отправителя", "Ivanov");
    type("Имя отправителя", "Ivan");
    type("Отчество отправителя", "Ivanovich");
    ChoiceField region = (ChoiceField) screen().items.elementAt(screen().items.indexOf(row("Регион проживания")) + 1);
    region.setSelectedValue("Москва");
    type("Город", "Moskva");
    type("Улица", "Lenina");
    type("Дом", "1");
    fire(AppController.nextCommand);
    awaitText("Сумма, RUB:");
    pay(500);
    awaitText("Москва");
    String log = MicroEmu.stubLog();
    // The stub logs "-> result 800" for this flow; 500 RUB is debited as 530.
    assertTrue(log, log.indexOf("-> result 800") > 0 && log.indexOf("-530.00 RUB payment to 1973") > 0);
  }

  @Test
  public void airlineTicketIsLookedUpThenPaid() throws Exception {
    catalogue("Авиабилеты", "S7");
    awaitText("При успешной оплате на Ваш номер придёт SMS с уведомлением.");
    type("Код брони", "ABC123");
    screen().setSelectedItem(row("Получить информацию"));
    MicroEmu.key(-5);
    assertEquals("Данные загружены", alert());
    assertEquals("2", ((TextItem) row("Число пассажиров")).getValue());
    assertEquals("Москва - Сочи", ((TextItem) row("Маршрут")).getValue());
    // The sum comes from the booking, so its input can't take focus and next is fired without
    // pay().
    assertFalse(((CanvasItem) screen().items.elementAt(screen().items.indexOf(row("Сумма, RUB:")) + 1)).focusable);
    fire(AppController.nextCommand);
    awaitText("Провайдер");
    // The booked 5230.50 is debited as 5387.41, to code 982 as set up for the booking.
    assertTrue(MicroEmu.stubLog().indexOf("-5387.41 RUB payment to 982") > 0);
  }

  @Test
  public void unistreamTransferTakesSenderFromCardAndNewRecipient() throws Exception {
    catalogue("Денежные переводы", "Юнистрим");
    awaitScreen("Unistream");
    fire(AppController.nextCommand);
    awaitScreen("Способ оплаты");
    screen().setSelectedItem(screen().getItem(0));
    fire(AppController.nextCommand);
    fire(AppController.nextCommand);
    // Submitting without a card number names the missing requisite in the alert.
    assertEquals("Неверно указан реквизит: \"Номер Unistream карты\"", alert());
    type("Номер Unistream карты", "1234567890");
    fire(AppController.nextCommand);
    awaitScreen("ФИО отправителя");
    // The sender's surname is filled in from the stub's card holder for this card number.
    assertEquals("Петров", ((MultiTapField) screen().getItem(1)).getText());
    fire(AppController.nextCommand);
    awaitScreen("Выбор получателя");
    screen().setSelectedItem(row("Новый получатель"));
    fire(AppController.nextCommand);
    type("Фамилия получателя", "Sidorov");
    type("Имя получателя", "Sidor");
    fire(AppController.nextCommand);
    awaitText("Россия");
    pay(1000);
    awaitText("Провайдер");
    // 1000 RUB sent costs 1050 RUB.
    assertTrue(MicroEmu.stubLog().indexOf("-1050.00 RUB payment to 1472") > 0);
  }
}
