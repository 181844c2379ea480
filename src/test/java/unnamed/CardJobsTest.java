/*
 * Tests wallet transfers, virtual cards, card actions and feedback through the UI, each starting
 * from the main screen. One stub holds two accounts and five cards owned by PHONE, and
 * @BeforeClass logs in once for the whole class. Each card number is changed by at most one test,
 * so the balance asserts do not disturb one another. Rows are found by the start of their text,
 * focused, and pressed with key -5. Results are checked against alerts, screen titles and the
 * stub's log.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** Wallet transfer, virtual cards and feedback, each from the main screen. */
public class CardJobsTest {
  static final String PHONE = "79001234567", FRIEND = "79031234567";

  @BeforeClass
  public static void up() throws Exception {
    // Each card is given as owner:number:expiry:balance; the tests expect the balances 500, 300,
    // 100, 50 and 200 and the expiry "1226" in the SMS text.
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=1000.00,USD=20", "--account", FRIEND + ":other:RUB=5.00",
        "--card", PHONE + ":4276000000001111:1226:500", "--card", PHONE + ":4276000000002222:1226:300",
        "--card", PHONE + ":4276000000003333:1226:100", "--card", PHONE + ":4276000000004444:1226:50",
        "--card", PHONE + ":4276000000005555:1226:200");
    MicroEmu.login(PHONE, "secret");
  }

  /**
   * Returns null while an alert or another displayable is current, so the polling helpers wait
   * instead of casting.
   */
  static AppDisplay screen() { return MicroEmu.current() instanceof AppDisplay ? (AppDisplay) MicroEmu.current() : null; }

  static void await(String what, Callable<Boolean> c) throws Exception { MicroEmu.await(what, c); }

  static void awaitScreen(final String title) throws Exception {
    await(title, new Callable<Boolean>() {
      public Boolean call() { return screen() != null && title.equals(screen().getTitle()); }
    });
  }

  /** The text of the alert shown over the screen, waited for. */
  static String alert() throws Exception {
    await("an alert", new Callable<Boolean>() {
      public Boolean call() { return MicroEmu.current() instanceof Alert; }
    });
    String text = ((Alert) MicroEmu.current()).getString();
    MicroEmu.command(Alert.DISMISS_COMMAND);
    return text;
  }

  static void fire(AppDisplay s, Command c) { s.menu.commandAction(c, s); MicroEmu.idle(); }

  /**
   * Returns the first item whose text starts with the given prefix, or null, including when no
   * AppDisplay is current.
   */
  static CanvasItem row(String start) {
    AppDisplay s = screen();
    for (int i = 0; s != null && i < s.items.size(); i++)
      if (((CanvasItem) s.items.elementAt(i)).getText().startsWith(start)) return (CanvasItem) s.items.elementAt(i);
    return null;
  }

  /** Focuses the row (a button or a list entry) that starts with text and presses fire. */
  static void press(String start) {
    CanvasItem item = row(start);
    assertNotNull("no row " + start + " on " + screen().getTitle(), item);
    screen().setSelectedItem(item);
    // Key -5 is the code these tests send to press fire on the focused item.
    MicroEmu.key(-5);
  }

  /**
   * The main screen is shown directly, without going back through the screens opened earlier.
   */
  static void home() { AppDisplay.show(AppController.mainScreen); MicroEmu.idle(); }

  static String rows() {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < screen().items.size(); i++) b.append(((CanvasItem) screen().items.elementAt(i)).getText()).append('|');
    return b.toString();
  }

  static void openCards() throws Exception {
    home();
    press("Мои карты");
    awaitScreen("Мои карты");
  }

  static void openCard(String pan) throws Exception {
    openCards();
    press(pan);
    awaitScreen(pan);
  }

  static void awaitRow(final String start) throws Exception {
    await("row " + start, new Callable<Boolean>() {
      public Boolean call() { return row(start) != null; }
    });
  }

  @Test
  public void cardsListShowsTheStubsCards() throws Exception {
    openCards();
    assertTrue(rows(), rows().contains("|427600******4444\nБаланс: 50.00 руб.|"));
  }

  @Test
  public void returnFromCardMovesMoneyToTheWallet() throws Exception {
    // The wallet's RUB balance is read under key "643" before the return. 501 exceeds the card's
    // 500 and is refused; 150 leaves 350, and the wallet grows by 150.00.
    java.math.BigDecimal wallet = new java.math.BigDecimal((String) AccountSession.getInstance().balances.get("643"));
    openCard("427600******1111");
    PhoneAmountField amount = (PhoneAmountField) screen().getItem(2);
    amount.setAmount(501, 0);
    press("Вернуть в кошелек");
    assertEquals("Недостаточно средств", alert());
    amount.setAmount(150, 0);
    press("Вернуть в кошелек");
    awaitScreen("Мои карты");
    awaitRow("427600******1111\nБаланс: 350.00 руб.");
    assertTrue(MicroEmu.stubLog(), MicroEmu.stubLog().contains("+" + PHONE + " -150.00 RUB Debit Account with Presentment EPOS"));
    assertEquals(wallet.add(new java.math.BigDecimal("150.00")).toPlainString(), AccountSession.getInstance().balances.get("643"));
  }

  @Test
  public void resendSmsSendsTheDetails() throws Exception {
    openCard("427600******4444");
    press("Отправить реквизиты по SMS");
    assertEquals("Реквизиты карты 427600******4444 успешно отправлены вам в SMS сообщении.", alert());
    assertTrue(MicroEmu.stubLog().contains("SMS to +" + PHONE + ": card 4276000000004444 exp 1226"));
  }

  @Test
  public void closeCardRemovesItFromTheList() throws Exception {
    openCard("427600******2222");
    press("Закрыть карту");
    // After the alert the list is shown again without the closed card, and the other cards stay.
    assertEquals("Ваша карта 427600******2222 успешно закрыта.", alert());
    assertEquals("Мои карты", screen().getTitle());
    assertNull(row("427600******2222"));
    assertNotNull(row("427600******1111"));
  }

  @Test
  public void renameListsTheNewAlias() throws Exception {
    // Item 6 is the alias field; the list then shows the alias above the masked number.
    openCard("427600******3333");
    ((MultiTapField) screen().getItem(6)).setText("Покупки");
    press("Переименовать");
    assertEquals("Карта успешно переименована", alert());
    awaitRow("Покупки\n427600******3333");
  }

  @Test
  public void statementListsTheMonthsTransactions() throws Exception {
    openCard("427600******5555");
    ((PhoneAmountField) screen().getItem(2)).setAmount(20, 50);
    press("Вернуть в кошелек");
    awaitRow("427600******5555\nБаланс: 179.50 руб.");
    press("427600******5555");
    awaitScreen("427600******5555");
    // Item 8 opens the month picker; the current month's name is chosen, so the statement covers
    // today's return.
    screen().setSelectedItem(screen().getItem(8));
    MicroEmu.key(-5);
    awaitScreen("Укажите месяц");
    press(StreamUtil.monthNames[java.util.Calendar.getInstance().get(java.util.Calendar.MONTH)]);
    awaitScreen("427600******5555");
    press("Показать выписку");
    await("the statement", new Callable<Boolean>() {
      // The statement screen has id 522; its one row starts with the amount, holds today's date
      // and is shown with failedIcon.
      public Boolean call() { return screen() != null && screen().screenId == 522; }
    });
    assertEquals(rows(), 1, screen().items.size());
    TextItem txn = (TextItem) screen().getItem(0);
    assertTrue(txn.getText(), txn.getText().startsWith("-20.50 руб.\n"));
    assertTrue(txn.getText(), txn.getText().contains("\n" + new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()) + " "));
    assertTrue(txn.getText(), txn.getText().contains("\nВозврат средств в Visa "));
    assertSame(AppController.failedIcon, txn.icon);
  }

  @Test
  public void feedbackIsSentAndAnEmptyMessageRefused() throws Exception {
    home();
    press("Обратная связь");
    awaitScreen("Обратная связь");
    AppDisplay form = screen();
    ((MultiTapField) form.getItem(3)).setText("user@mail.example");
    press("Отправить");
    assertEquals("Неверно заполнено поле", alert());
    form.setSelectedItem(form.getItem(5));
    MicroEmu.key(-5);
    awaitScreen("Тип сообщения");
    press("Ошибка");
    awaitScreen("Обратная связь");
    ((MultiTapField) form.getItem(7)).setText("Не проходит платеж");
    press("Отправить");
    assertEquals("Сообщение успешно отправлено", alert());
    assertTrue(MicroEmu.stubLog(), MicroEmu.stubLog().contains("feedback (type 1) from +" + PHONE + " user@mail.example: Platform: "));
    assertTrue(MicroEmu.stubLog().contains("\nНе проходит платеж\n"));
  }

  /** Opens the provider's form through the catalogue: Оплатить, its group, the provider. */
  static AppDisplay openProvider(String group, String name) throws Exception {
    home();
    press("Оплатить");
    awaitScreen("Провайдеры");
    press(group);
    awaitScreen(group);
    press(name);
    awaitScreen(name);
    return screen();
  }

  /** Enters the amount into the field under "Сумма, ..." and presses Pay. */
  static void pay(AppDisplay form, long roubles) {
    ((PhoneAmountField) form.getItem(form.items.indexOf(row("Сумма, ")) + 1)).setAmount(roubles, 0);
    // The amount goes into the field right after the "Сумма, " label, in whole roubles with zero
    // kopecks, before the next command.
    fire(form, AppController.nextCommand);
  }

  static void awaitLog(final String text) throws Exception {
    await(text, new Callable<Boolean>() {
      public Boolean call() throws Exception { return MicroEmu.stubLog().contains(text); }
    });
  }

  @Test
  public void transferToAnotherWalletInTheChosenCurrency() throws Exception {
    // The friend's phone goes into the first PhoneAmountField and USD is picked in the first
    // ChoiceField, which must keep the form current; the amount sits after "Сумма к зачислению:".
    final AppDisplay form = openProvider("Денежные переводы", "Перевод на кошелек");
    assertNotNull(row("Переводы Examplepay позволяют отправить деньги"));
    ((PhoneAmountField) CatalogueJobsTest.input(form, PhoneAmountField.class, 0)).distributeText(FRIEND);
    form.setSelectedItem(CatalogueJobsTest.input(form, ChoiceField.class, 0));
    MicroEmu.key(-5);
    press("USD");
    assertSame(form, screen());
    PhoneAmountField amount = (PhoneAmountField) form.getItem(form.items.indexOf(row("Сумма к зачислению:")) + 1);
    assertEquals("USD", ((ChoiceField) CatalogueJobsTest.input(form, ChoiceField.class, 0)).getText());
    amount.setAmount(5, 0);
    fire(form, AppController.nextCommand);
    // The stub must log both sides: the friend receives 5.00 USD and the payer's wallet pays 5.00
    // USD.
    awaitLog("+" + FRIEND + " 5.00 USD transfer from +" + PHONE);
    assertTrue(MicroEmu.stubLog(), MicroEmu.stubLog().contains("+" + PHONE + " -5.00 USD payment to 1660"));
    await("the details", new Callable<Boolean>() {
      public Boolean call() { return screen() != form; }
    });
    // Back returns to the form, which now holds the offer button added by the receipt; remove
    // returns true only if that request was recorded.
    fire(screen(), SoftKeyMenu.backCommand);
    assertSame(form, screen());
    press("Оферта");
    assertTrue(MicroEmu.platformRequests.remove("http://docs.example/doc/oferta_pfp.pdf"));
  }

  @Test
  public void buyVirtualCardWithThePhonePrefilledAndTheOffer() throws Exception {
    // The phone is prefilled at item 2; the offer command is found by its label, and the recorded
    // requests must be exactly the one offer link before 30 roubles are paid.
    AppDisplay form = openProvider("Прочие услуги", "Виртуальная карта");
    assertEquals("+" + PHONE, form.getItem(2).getText());
    assertNotNull(row("На данный номер телефона будет выслано SMS-сообщение с реквизитами карты."));
    for (int i = 0; i < form.menu.commands.size(); i++)
      if ("Оферта".equals(((Command) form.menu.commands.elementAt(i)).getLabel())) fire(form, (Command) form.menu.commands.elementAt(i));
    assertEquals(java.util.Arrays.asList("http://w.purse.example/doc/oferta_v5.pdf"), MicroEmu.platformRequests);
    pay(form, 30);
    awaitLog("+" + PHONE + " -30.00 RUB payment to 1661");
  }
}
