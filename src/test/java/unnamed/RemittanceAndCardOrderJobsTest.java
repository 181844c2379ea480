/*
 * Pays an Anelik transfer, lists CONTACT countries and orders a delivered card through the service
 * catalogue, against a stub seeded with a large rouble balance and one Anelik transfer. PHONE and
 * the screen helpers come from FlowJobsTest by static import. Each test checks the app's screens
 * and alerts, and some also check the lines the stub wrote to its log.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.FlowJobsTest.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Anelik, CONTACT, cross-rates and the card order, from the catalogue against the stub. */
public class RemittanceAndCardOrderJobsTest {
  @BeforeClass
  public static void up() throws Exception {
    // The Anelik seed is PIN, remitter, bank, recipient surname, recipient name and account; the
    // first lookup in the test uses another PIN, so the stub finds nothing.
    MicroEmu.startStub("--account", PHONE + ":secret:RUB=100000.00",
        "--anelik", "12345678:Петров Петр Петрович:Ардшинбанк:Саакян:Арам:40817810000000000001");
    MicroEmu.login(PHONE, "secret");
  }

  /** The input (or chooser) below the caption. */
  static MultiTapField input(String caption) {
    // Relies on the input being the item directly after its caption row.
    return (MultiTapField) screen().items.elementAt(screen().items.indexOf(row(caption)) + 1);
  }

  @Test
  public void anelikLooksUpTheRemitterThenPaysWithTheAddressOnTheReceipt() throws Exception {
    catalogue("Денежные переводы", "Anelik");
    awaitText("PIN-код перевода");
    type("ФИО отправителя", "Петров Петр Петрович");
    type("PIN-код перевода", "999");
    type("Фамилия получателя", "Саакян");
    type("Имя получателя", "Арам");
    type("Адрес получателя", "ул. Абовяна, 1");
    type("Город", "Ереван");
    ((ChoiceField) input("Страна")).setSelectedValue("AM");
    pay(100);
    // The stub answers a lookup with no matching PIN and remitter with NOT_FOUND, which the app
    // shows as this alert.
    assertEquals("Данные не найдены", alert());
    type("PIN-код перевода", "12345678");
    fire(AppController.nextCommand);
    awaitText("Отправитель:");
    assertEquals("Ардшинбанк, 40817810000000000001", ((TextItem) row("Саакян Арам")).getValue());
    assertEquals("Петров Петр Петрович", ((TextItem) row("Отправитель:")).getValue());
    // Nothing has been paid before the confirmation screen is accepted, so the log has no payment
    // to this provider yet.
    assertTrue(MicroEmu.stubLog().indexOf("payment to 1529") < 0);
    fire(AppController.nextCommand);
    awaitText("Провайдер");
    fire(SoftKeyMenu.backCommand);
    awaitScreen("Anelik");
    assertEquals("Саакян Арам\nул. Абовяна, 1\nЕреван\nAM\n", screen().getItem(0).getText());
    // The 100 entered becomes a 101.00 debit because the stub charges the payment's total, not its
    // amount, when it pays.
    assertTrue(MicroEmu.stubLog().indexOf("-101.00 RUB payment to 1529") > 0);
  }

  @Test
  public void contactListsTheServersCountriesByIndex() throws Exception {
    catalogue("Денежные переводы", "CONTACT");
    MicroEmu.await("the country chooser", new Callable<Boolean>() {
      // The chooser appears only after the server's country list arrives, so the wait checks both
      // that rows exist and the input's type.
      public Boolean call() { return screen().items.size() > 0 && input("Страна") instanceof ChoiceField; }
    });
    ((ChoiceField) input("Страна")).show();
    awaitScreen("Страна");
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < screen().items.size(); i++)
      names.append(screen().getItem(i).getText()).append(';');
    // The stub sends the countries sorted by name, but this list follows their indexes 1 to 7:
    // Россия (1) comes first and Грузия (7) last.
    assertEquals("Россия;Украина;Казахстан;Таджикистан;Узбекистан;Армения;Грузия;", names.toString());
    pick("Армения");
    assertEquals("Армения", input("Страна").getText());
  }

  @Test
  public void cardOrderLoadsCrossRatesAndGoesOnWhenTheyFail() throws Exception {
    // Emptying the cache makes the form load rates from the server, so the wait sees a fresh
    // value.
    CrossRates.getInstance().clear();
    catalogue("Прочие услуги", "Банковская карта с доставкой");
    MicroEmu.await("the rates", new Callable<Boolean>() {
      public Boolean call() { return CrossRates.getRate("USD", "RUB") != null; }
    });
    // The stub divides roubles per unit, 30.50 for USD by 1 for RUB, to four places, which gives
    // 30.5000.
    assertEquals("30.5000", CrossRates.getRate("USD", "RUB"));
    String token = AccountSession.getInstance().accessToken;
    // With another token the stub finds no session and refuses the rate load; finally puts the
    // real token back for the later tests.
    AccountSession.getInstance().accessToken = "00000000000000000000000000000000";
    try {
      catalogue("Прочие услуги", "Банковская карта с доставкой");
      assertEquals("Не удалось загрузить курс валюты.", alert());
    } finally {
      AccountSession.getInstance().accessToken = token;
    }
    // After the failure alert the form still opens.
    awaitText("Серия и номер паспорта");
  }

  @Test
  public void cardOrderByCourierTakesTheRegionsBranchThenPays() throws Exception {
    catalogue("Прочие услуги", "Банковская карта с доставкой");
    awaitText("Серия и номер паспорта");
    type("Фамилия", "Иванов");
    type("Имя", "Иван");
    type("Серия и номер паспорта", "4510123456");
    type("Кем выдан", "ОВД Арбат");
    type("Дата выдачи", "01.02.2010");
    fire(AppController.nextCommand);
    pick("Курьерская служба СПСР-Экспресс");
    pick("Калужская область");
    // The stub holds no branch for this region, and the app shows the empty list as this alert.
    assertEquals("Доставка карты в этот регион выбранным способом невозможна.", alert());
    pick("Москва");
    awaitText("Москва, ул. Тверская, 7");
    // Each branch row joins the address with the delivery days the stub sends for that branch.
    pick("Москва, ул. Тверская, 7\nОриентировочный срок доставки после изготовления (в днях, исключая выходные и праздники): 2");
    type("Индекс", "125009");
    type("Улица", "Тверская");
    type("Дом", "7");
    fire(AppController.nextCommand);
    awaitText("Сумма к списанию");
    pay(425);
    awaitText("Провайдер");
    assertEquals("Москва, ул. Тверская, 7", ((TextItem) row("Город")).getValue());
    // The stub logs the 425.00 rouble debit against provider 2156.
    assertTrue(MicroEmu.stubLog().indexOf("-425.00 RUB payment to 2156") > 0);
  }
}
