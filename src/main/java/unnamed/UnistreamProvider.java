/*
 * Describes a money-transfer provider with fixed codes, commission settings and a payment form.
 * The form holds a server key, a card number, the sender's and recipient's names, a country code
 * field and a label showing the session phone. The provider also keeps two payer types and a fixed
 * list of countries with their codes. getInstance caches one instance, while load registers a
 * fresh one with the registry.
 */
package unnamed;

import java.util.Vector;

public final class UnistreamProvider extends Provider implements LoadTask {
  
  /**
   * These field definitions are static, so every instance's form holds the same FormField objects.
   */
  private static FormField cardField = 
      new FormField("card",
                    "\\d+",
                    "Номер Unistream карты",
                    3, (byte)0);
  
  private static FormField senderSurnameField =
      new FormField("rem-sname",
                    "\\w+",
                    "Фамилия отправителя",
                    1, (byte)0);
  
  private static FormField senderFirstNameField = 
      new FormField("rem-fname",
                    "\\w+",
                    "Имя отправителя",
                    1, (byte)0);

  /**
   * The \w* pattern lets the patronymic be empty, unlike the surname and first name.
   */
  private static FormField senderPatronymicField = 
      new FormField("rem-pname",
                    "\\w*",
                    "Отчество отправителя",
                    1, (byte)0);
  
  private static FormField recipientSurnameField =
      new FormField("rec-sname",
                    "\\w+",
                    "Фамилия получателя",
                    2, (byte)0);
  
  private static FormField recipientFirstNameField = 
      new FormField("rec-fname",
                    "\\w+",
                    "Имя получателя",
                    2, (byte)0);

  private static FormField recipientPatronymicField = 
      new FormField("rec-pname",
                    "\\w*",
                    "Отчество получателя",
                    2, (byte)0);

  private final Vector countries = new Vector(8);

  private final Vector payerTypes = new Vector(2);
  
  private static UnistreamProvider instance;
  /**
   * The instance is created lazily on the first call and returned on every later call.
   */
  public static UnistreamProvider getInstance() {
    if (instance == null) instance = new UnistreamProvider();
    return instance;
  }
  private UnistreamProvider() {
    name = "Юнистрим";
    this.parentCode = 1652;
    this.rank = 2;
    commissionRate = "2.5";
    minCommission = 5000;
    code = 1472;
    form = new ProviderForm();
    form.version = 0x4c;
    FormField keyField =
        new FormField("uni-key", "\\w+", null, 0, (byte)0);
    // The key is the server's (get-unistream-info), not the user's: the payment form leaves it out.
    keyField.readOnly = true;
    form.addElement(keyField);
    form.addElement(cardField);
    form.addElement(senderSurnameField);
    form.addElement(senderFirstNameField);
    form.addElement(senderPatronymicField);
    form.addElement(recipientSurnameField);
    form.addElement(recipientFirstNameField);
    form.addElement(recipientPatronymicField);
    // The recipient's country; RemittanceScreen finds it by this name and fills it from getCountries().
    form.addElement(new FormField("", "\\d+", "", 2, (byte)0));
    // The session phone is read once, when the provider is built.
    form.addElement(FormField.createLabel("account", AccountSession.getInstance().getPhone()));
    // The two payer types let the sender be identified either by full name or by card.
    payerTypes.addElement("ФИО");
    payerTypes.addElement("Карта Unistream");
    // Each country pairs a display name with the digit-string code that the country field takes.
    countries.addElement(new KeyValue("Россия", "27"));
    countries.addElement(new KeyValue("Армения", "32"));
    countries.addElement(new KeyValue("Грузия", "95"));
    countries.addElement(new KeyValue("Казахстан", "572"));
    countries.addElement(new KeyValue("Киргизия", "481"));
    countries.addElement(new KeyValue("Молдавия", "227"));
    countries.addElement(new KeyValue("Таджикистан", "1507"));
    countries.addElement(new KeyValue("Украина", "133"));
    // sortForm runs after all fields have been added, so its ordering covers the whole form.
    sortForm();
  }
  public final Vector getCountries() {
    return countries;
  }
  /**
   * Always registers a new instance, not the cached one from getInstance. A null callback
   * only skips the message.
   */
  public final void load(ProgressListener callback) {
    if (callback != null)
      callback.showMessage("Загрузка провайдера Юнистрим");
    ProviderRegistry.addProvider(new UnistreamProvider());
  }
}
