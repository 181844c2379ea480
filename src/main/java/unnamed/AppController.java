/*
 * The MIDlet's start-up and routing. startApp creates the shared commands and icons, shows the
 * preloader and starts a thread whose run method loads each service in turn, reads the favourites,
 * builds the login, PIN and main screens and then picks one of them. From then on, onEvent
 * dispatches the commands of every screen it listens to by object identity, and onResponse and the
 * error callbacks react to server replies. The favourites Vector is filled and written by a
 * RecordStoreManager through the RecordStoreOwner callbacks, and it is kept sorted by name.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the preloader while the loaders run, then the login, the PIN or the main
 * screen, and routes the catalogue's choices to their payment flows. It also keeps the
 * favourite payments (RMS store "favorites").
 */
public class AppController extends MIDlet implements EventListener, RequestListener, Runnable, RecordStoreOwner {

  /**
   * Set once in startApp. AppDisplay.getDisplay and showPinScreen read it, so both depend on
   * startApp having run.
   */
  public static AppController instance;
  public static String edition = "";

  /**
   * These stay null until startApp assigns them, so no screen that uses them may be built earlier.
   */
  public static Command nextCommand;
  public static Command yesCommand;
  public static Command noCommand;
  public static Command menuCommand;
  public static Command repeatCommand;
  public static Command okCommand;
  public static Command backCommand;

  /**
   * Each icon may be null, because image returns null when the resource cannot be read.
   */
  public static Image providerIcon;
  public static Image groupIcon;
  public static Image defaultIcon;
  public static Image successIcon;
  public static Image failedIcon;
  public static Image pendingIcon;
  public static Image favoriteIcon;

  public static RequestListener requestListener;
  public static AppDisplay mainScreen;
  public static AppDisplay pinScreen;
  public static int messageId;

  static Command loginCommand, smsCommand, restoreCommand, paymentsCommand, favoritesCommand, settingsCommand,
      passwordCommand, pinCommand, hotlineCommand, balanceCommand, cardsCommand, feedbackCommand;

  private Provider provider;
  private AppDisplay loginScreen;
  /**
   * codeField joins the login screen only after a reply that carries an SMS code. Its getScreen
   * value is how onEvent and onResponse tell whether it is already there.
   */
  private final PhoneAmountField phoneField = PhoneAmountField.createPhoneField();
  private final MultiTapField passwordField = new MultiTapField();
  private final MultiTapField codeField = new MultiTapField(1);
  private final MultiTapField pinField = new MultiTapField(1);
  private final TextItem balanceItem = new TextItem("");
  /**
   * Holds Payment entries, each with a favoriteName. handlePayment keeps the list in
   * NameComparator order, and favoriteStore reads and writes it through addEntity, reset and
   * getItems.
   */
  private final Vector favorites = new Vector();
  private final RecordStoreManager favoriteStore = new RecordStoreManager(this);
  private PaymentDetailsScreen details;

  static Provider getProvider(AppController controller) {
    return controller.provider;
  }

  static void setProvider(AppController controller, Provider provider) {
    controller.provider = provider;
  }

  /** Opens the PIN screen with an empty PIN field. */
  static void showPinScreen(Object screen) {
    // Clears any digits left from an earlier entry before the screen appears.
    instance.pinField.setText("");
    AppDisplay.show((AppDisplay) screen);
  }

  /**
   * Only an IOException becomes null. Any other exception from createImage propagates out of
   * startApp.
   */
  private static Image image(String name) {
    try {
      return Image.createImage(name);
    } catch (IOException e) {
      return null;
    }
  }

  protected void startApp() {
    // startApp can run again after a pause. This guard keeps the commands, icons and start-up
    // thread from being created a second time.
    if (instance == this)
      return;
    instance = this;
    requestListener = this;
    ServerRequest.loadSystemInfo();
    nextCommand = new Command("Далее", Command.OK, 1);
    yesCommand = new Command("Да", Command.OK, 1);
    noCommand = new Command("Нет", Command.BACK, 1);
    menuCommand = new Command("Меню", Command.SCREEN, 2);
    repeatCommand = new Command("Повторить платеж", Command.SCREEN, 1);
    // These are the same objects as SoftKeyMenu's. The == tests in onEvent therefore match them
    // whichever class a screen took them from.
    okCommand = SoftKeyMenu.okCommand;
    backCommand = SoftKeyMenu.backCommand;
    loginCommand = new Command("Войти", Command.OK, 1);
    smsCommand = new Command("Войти по SMS-коду", Command.SCREEN, 2);
    restoreCommand = new Command("Забыли пароль?", Command.SCREEN, 3);
    paymentsCommand = new Command("Оплатить", Command.SCREEN, 1);
    favoritesCommand = new Command("Избранное", Command.SCREEN, 2);
    settingsCommand = new Command("Настройки", Command.SCREEN, 5);
    passwordCommand = new Command("Сменить пароль", Command.OK, 1);
    pinCommand = new Command("Сохранить", Command.OK, 1);
    hotlineCommand = new Command("Позвонить в службу поддержки", Command.SCREEN, 6);
    balanceCommand = new Command("Обновить баланс", Command.SCREEN, 7);
    cardsCommand = new Command("Мои карты", Command.SCREEN, 3);
    feedbackCommand = new Command("Обратная связь", Command.SCREEN, 4);
    providerIcon = image("/iProvider.png");
    groupIcon = image("/iGroup.png");
    defaultIcon = image("/iIncoming.png");
    successIcon = image("/iSuccess.png");
    failedIcon = image("/iFailed.png");
    pendingIcon = image("/iPending.png");
    favoriteIcon = image("/iFavorite.png");
    SoftKeyMenu.loadIcons();
    PreloaderScreen preloader = PreloaderScreen.getInstance();
    // The callback is set before any loader runs, so every loader reports progress to the
    // preloader.
    ServerRequest.setProgressCallback(preloader);
    AppDisplay.show(preloader);
    // The loaders run on their own thread, so startApp returns at once while the preloader paints.
    new Thread(this).start();
  }

  /**
   * Runs the start-up loaders on the preloader, then shows the PIN, the main or the login screen.
   */
  public void run() {
    PreloaderScreen preloader = PreloaderScreen.getInstance();
    LoadTask[] loaders = { AccountSession.getInstance(), ServerRequest.createErrorCatalog(),
        ProviderList.getInstance(), BankProvider.createLoader(), UnistreamProvider.getInstance(),
        FinePayment.getInstance(), PaymentMethodsLoader.createBeeline(), PaymentMethodsLoader.createMts(),
        PaymentMethodsLoader.createMegafon() };
    // There is one onStepDone per array entry, so the step count must match the array length.
    preloader.setStepCount(loaders.length);
    for (int i = 0; i < loaders.length; i++) {
      // A loader that throws is printed and skipped. onStepDone is still called, so the progress
      // reaches its full count anyway.
      try {
        loaders[i].load(preloader);
      } catch (Throwable e) {
        e.printStackTrace();
      }
      preloader.onStepDone();
    }
    // Favourites are read only after all loaders have finished, then sorted once by name.
    favoriteStore.load();
    StreamUtil.sort(favorites, new NameComparator());
    preloader.onEnd();
    // The login, PIN and main screens exist only from here on. Every handler that shows them
    // relies on run having got this far.
    buildScreens();
    // The first tick comes after one second, then one every second.
    new Timer().schedule(new SessionTimerTask(), 1000, 1000);
    AccountSession session = AccountSession.getInstance();
    // A stored PIN wins over a stored token. With both set, the PIN screen is shown and no ping is
    // sent yet.
    if (session.pin.length() > 0)
      showPinScreen(pinScreen);
    else if (session.accessToken.length() > 0)
      continueLogin(null, null);
    else
      AppDisplay.show(loginScreen);
  }

  private static AppDisplay screen(int id, String title, Command[] commands, EventListener listener) {
    return screen(new AppDisplay(id, title), commands, listener);
  }

  /**
   * Commands are added in array order before the listener is set. Every command on the screen
   * reaches the given listener.
   */
  private static AppDisplay screen(AppDisplay display, Command[] commands, EventListener listener) {
    for (int i = 0; i < commands.length; i++)
      display.menu.addCommand(commands[i]);
    display.menu.setListener(listener);
    return display;
  }

  private void buildScreens() {
    loginScreen = screen(25, "Вход", new Command[] { SoftKeyMenu.exitCommand, loginCommand, smsCommand, restoreCommand }, this);
    loginScreen.addItem(TextItem.createLabel("Номер телефона"));
    loginScreen.addItem(phoneField);
    loginScreen.addItem(TextItem.createLabel("Пароль"));
    loginScreen.addItem(passwordField);
    passwordField.maskChar = pinField.maskChar = '*';

    pinScreen = screen(25, "Вход", new Command[] { SoftKeyMenu.exitCommand }, this);
    // Per AppDisplay.show, a non-closable top screen is dropped when another screen is shown, so
    // back never returns to the PIN entry.
    pinScreen.closable = false;
    pinField.addListener(new PinEntryListener(this, pinField));
    pinScreen.addItem(TextItem.createLabel("Введите PIN-код"));
    pinScreen.addItem(pinField);

    // showNotify re-reads the session balance text each time the canvas is shown, so the line
    // stays current without a new request.
    mainScreen = screen(new AppDisplay(-1, "Кошелек") {
      /** Every reply's balances reach the session; the main screen shows them whenever it is shown. */
      protected void showNotify() {
        balanceItem.setText(AccountSession.getInstance().getBalanceText());
      }
    }, new Command[] { SoftKeyMenu.exitCommand, balanceCommand, hotlineCommand }, this);
    mainScreen.addItem(balanceItem);
    mainScreen.addItem(TextItem.createButton(paymentsCommand));
    mainScreen.addItem(TextItem.createButton(favoritesCommand));
    mainScreen.addItem(TextItem.createButton(cardsCommand));
    mainScreen.addItem(TextItem.createButton(feedbackCommand));
    mainScreen.addItem(TextItem.createButton(settingsCommand));
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  /** A sent payment may be kept among the favourites; the details screen says so. */
  final void handlePayment(Object source, Payment payment, Object target) {
    // details is replaced on every call, so only the latest payment's screen is kept.
    details = PaymentDetailsScreen.create(payment);
    // The favourite key is the display name plus the account number. Two payments to the same
    // provider and account give the same key, so the second one is not added.
    String name = payment.getDisplayName() + " " + payment.getAccountNumber();
    boolean saved = false;
    for (int i = 0; i < favorites.size(); i++)
      saved |= name.equals(((Payment) favorites.elementAt(i)).favoriteName);
    details.setFavoriteShown(!saved);
    if (!saved) {
      // The stored entry is a copy that carries the key. After adding it, the list is re-sorted
      // and the whole store is saved.
      Payment favorite = payment.copy();
      favorite.favoriteName = name;
      favorites.addElement(favorite);
      StreamUtil.sort(favorites, new NameComparator());
      favoriteStore.save();
    }
    details.show();
  }

  /** Called when the cross rates are loaded or failed; the flow goes on. */
  final void proceed(Object source, Object target) {
    AppDisplay.refresh(AppDisplay.current());
  }

  /** The session is open: read the balance, then offer an update or show the main screen. */
  final void continueLogin(Object source, Object target) {
    // The ping reply comes back through onResponse as request type "ping", which calls showBalance
    // with the message.
    AccountSession.getInstance().ping(this);
  }

  private void showBalance(String text) {
    balanceItem.setText(text);
    AppDisplay.show(mainScreen);
    // The update offer fires only when an update is flagged and the current version differs from
    // the new one.
    if (AppSettings.getInstance().updateAvailable && !AppSettings.getInstance().version.equals(AppSettings.getInstance().newVersion))
      new UpdateCommandHandler().onEvent(mainScreen.menu, (short) 0);
  }

  private void login(boolean bySms) {
    AccountSession session = AccountSession.getInstance();
    // substring(1) drops the first character of the phone text, so the text must not be empty.
    // Both callers check isFilled first.
    session.checkUser(phoneField.getText().substring(1));
    // The three payment-method loaders run again in the background with no progress callback,
    // while the login request goes on.
    new Thread() {
      public void run() {
        PaymentMethodsLoader.createBeeline().load(null);
        PaymentMethodsLoader.createMts().load(null);
        PaymentMethodsLoader.createMegafon().load(null);
      }
    }.start();
    if (bySms) {
      session.requestOAuthToken(this);
    } else {
      session.setPassword(passwordField.getText());
      session.requestAccessToken(this);
    }
  }

  private void showSettings() {
    // A fresh settings screen and fresh fields are built on every call, so unsaved input is not
    // kept.
    AppDisplay settings = screen(100, "Настройки", new Command[] { SoftKeyMenu.backCommand, passwordCommand, pinCommand }, this);
    MultiTapField oldPassword = new MultiTapField();
    MultiTapField newPassword = new MultiTapField();
    BarGraph strength = new BarGraph();
    TextItem strengthLabel = new TextItem("");
    newPassword.addListener(new PasswordStrengthListener(newPassword, strength, strengthLabel));
    // The checkbox starts checked only when a PIN is stored.
    TextItem usePin = TextItem.create("Запрашивать PIN-код при входе", AccountSession.getInstance().pin.length() > 0, 1);
    MultiTapField pin = new MultiTapField(1);
    MultiTapField pinRepeat = new MultiTapField(1);
    oldPassword.maskChar = newPassword.maskChar = pin.maskChar = pinRepeat.maskChar = '*';
    pin.setText(AccountSession.getInstance().pin);
    pinRepeat.setText(AccountSession.getInstance().pin);
    TextItem repeatLabel = TextItem.createLabel("Повторите PIN-код");
    usePin.addListener(new FieldVisibilityListener(usePin, pin, repeatLabel, pinRepeat));
    settings.addItem(usePin);
    // The PIN rows are added only if the box is checked when the screen opens. After that,
    // FieldVisibilityListener handles them.
    if (usePin.isChecked()) {
      settings.addItem(pin);
      settings.addItem(repeatLabel);
      settings.addItem(pinRepeat);
    }
    settings.addItem(TextItem.createLabel("Старый пароль"));
    settings.addItem(oldPassword);
    settings.addItem(TextItem.createLabel("Новый пароль"));
    settings.addItem(newPassword);
    settings.addItem(strength);
    settings.addItem(strengthLabel);
    // onSettings reads this array by position: 0 checkbox, 1 PIN, 2 repeat, 3 old password, 4 new
    // password. Reordering it breaks onSettings.
    settings.selection = new CanvasItem[] { usePin, pin, pinRepeat, oldPassword, newPassword };
    AppDisplay.show(settings);
  }

  /**
   * passwordCommand sends the old and new passwords. Any other command saves the PIN state.
   * Unchecked clears the PIN. Checked needs a non-empty PIN equal to its repeat; for example,
   * "1234" against "1243" gives the mismatch alert and the screen stays open.
   */
  private void onSettings(Command command, CanvasItem[] fields) {
    AccountSession session = AccountSession.getInstance();
    if (command == passwordCommand) {
      session.requestPasswordChange(((MultiTapField) fields[3]).getText(), ((MultiTapField) fields[4]).getText(), this);
    } else if (!((TextItem) fields[0]).isChecked()) {
      session.pin = "";
      session.getStore().save();
      AppDisplay.goBack();
    } else if (((MultiTapField) fields[1]).getText().length() == 0
        || !((MultiTapField) fields[1]).getText().equals(((MultiTapField) fields[2]).getText())) {
      AppDisplay.alert("PIN-код", AlertType.ERROR, "PIN-коды не совпадают");
    } else {
      session.pin = ((MultiTapField) fields[1]).getText();
      session.getStore().save();
      AppDisplay.goBack();
    }
  }

  private void showFavorites() {
    AppDisplay list = screen(101, "Избранное", new Command[] { SoftKeyMenu.backCommand }, this);
    // Each row carries its Payment as data, and the repeat branch of onEvent copies it from the
    // focused row.
    list.menu.setDefaultCommand(repeatCommand);
    for (int i = 0; i < favorites.size(); i++) {
      Payment payment = (Payment) favorites.elementAt(i);
      list.addItem(TextItem.create(payment.favoriteName, payment));
    }
    AppDisplay.show(list);
  }

  /** Opens the payment flow that the provider's kind calls for. */
  private void openPayment(Payment payment) {
    Provider chosen = payment.getProvider();
    // Provider kinds are tested before the field check, so a fine, remittance or bank provider
    // never reaches the document_number branch.
    if (chosen instanceof FinePayment)
      new FinePaymentFlow().start(payment);
    else if (chosen instanceof UnistreamProvider)
      new RemittanceScreen(payment);
    else if (chosen instanceof BankProvider)
      new PaymentFormController().start(payment);
    else if (payment.getFields().findByKey("document_number") != null) {
      // The cross-rates request is sent before the wizard starts, and its handler refreshes
      // whichever screen is current.
      CrossRates.getInstance().send(new CrossRatesHandler(this));
      new PaymentWizard().start(payment);
    } else
      BaseScreen.open(payment);
  }

  public void onEvent(CanvasItem item, short event) {
    // Only event 3 carries a chosen command. Every other event is ignored.
    if (event != 3)
      return;
    Command command = item.getSelectedCommand();
    AppDisplay current = item.getScreen();
    // A provider with children opens a submenu. A provider with none starts a new payment for it.
    if (command == SoftKeyMenu.itemCommand && current.selection instanceof Provider) {
      Provider chosen = (Provider) current.getCurrentItem().data;
      if (new ProviderRegistry().findChildren(chosen).size() > 0)
        new ProviderMenuBuilder(this, chosen).run();
      else
        openPayment(new Payment(chosen));
    } else if (command == repeatCommand) {
      // Repeating works on a copy of the focused favourite.
      openPayment(((Payment) current.getCurrentItem().data).copy());
    } else if (command == SoftKeyMenu.backCommand) {
      AppDisplay.goBack();
    } else if (command == menuCommand) {
      AppDisplay.show(mainScreen);
    } else if (command == SoftKeyMenu.exitCommand) {
      AppDisplay.showAlert(1001, "Выход", AlertType.CONFIRMATION, "Выйти из программы?",
          new Command[] { yesCommand, noCommand }, new ExitCommandHandler(this));
    } else if (command == hotlineCommand) {
      AppDisplay.showAlert(1002, "Служба поддержки", AlertType.CONFIRMATION, "Позвонить по номеру 8 800 000-00-01?",
          new Command[] { yesCommand, noCommand }, new DialFreephoneListener());
    } else if (command == loginCommand || command == smsCommand) {
      // Once an SMS code has been asked for and the code field is shown, the typed code goes out
      // as captchaCode with the password cleared. Otherwise a filled phone number is needed before
      // logging in.
      if (AccountSession.getInstance().smsCode.length() > 0 && codeField.getScreen() == loginScreen) {
        AccountSession.getInstance().captchaCode = codeField.getText();
        AccountSession.getInstance().setPassword(null);
        AccountSession.getInstance().requestAccessToken(this);
      } else if (phoneField.isFilled()) {
        login(command == smsCommand);
      } else {
        AppDisplay.alert("Вход", AlertType.ERROR, "Введите номер телефона");
      }
    } else if (command == restoreCommand) {
      // The restore request is sent even when the phone field is empty. In that case checkUser is
      // skipped.
      if (phoneField.isFilled())
        AccountSession.getInstance().checkUser(phoneField.getText().substring(1));
      PasswordRestore.getInstance().requestRestore(this);
    } else if (command == paymentsCommand) {
      new ProviderMenuBuilder(this, ProviderRegistry.registry).run();
    } else if (command == favoritesCommand) {
      showFavorites();
    } else if (command == settingsCommand) {
      showSettings();
    } else if (command == cardsCommand) {
      new CardsScreen().show();
    } else if (command == feedbackCommand) {
      new FeedbackScreen().show();
    } else if (command == balanceCommand) {
      AccountSession.getInstance().ping(this);
    } else if (command == passwordCommand || command == pinCommand) {
      onSettings(command, (CanvasItem[]) current.selection);
    } else if (command == SoftKeyMenu.okCommand && current.selection instanceof MultiTapField) {
      PasswordRestore.getInstance().setCaptcha(((MultiTapField) current.selection).getText());
      PasswordRestore.captchaRequired = true;
      // The captcha screen is removed before the restore request is sent again.
      AppDisplay.hide(current);
      PasswordRestore.getInstance().requestRestore(this);
    }
  }

  /**
   * Returns true on every branch. Message is used as balance text for a ping, as an alert for an
   * OAuth failure, and as an info alert in the last branch.
   */
  public boolean onResponse(RequestData item, String message, ServerRequest sender, int code) {
    AccountSession session = AccountSession.getInstance();
    if (item == session && "ping".equals(item.getRequestType())) {
      showBalance(message);
    } else if (item == session && "oauth-token".equals(item.getRequestType())) {
      if (message != null) {
        AppDisplay.alert("Вход", AlertType.ERROR, message);
      } else if (session.accessToken.length() > 0) {
        session.setStoredFlag(5);
        session.getStore().save();
        continueLogin(null, null);
      } else if (session.smsCode.length() > 0) {
        // The label and field go at indexes 4 and 5, right after the four login rows, and only the
        // first time a code is requested.
        if (codeField.getScreen() != loginScreen) {
          loginScreen.addItem(TextItem.createLabel("Код из SMS"), 4);
          loginScreen.addItem(codeField, 5);
        }
        loginScreen.setSelectedItem(codeField);
        AppDisplay.refresh(loginScreen);
      }
    } else if (item instanceof PasswordRestore && PasswordRestore.getInstance().captchaImage != null && code == 354) {
      AppDisplay captcha = screen(102, "Восстановление пароля", new Command[] { SoftKeyMenu.backCommand, SoftKeyMenu.okCommand }, this);
      captcha.addItem(new TextItem("Введите символы с картинки", PasswordRestore.getInstance().captchaImage));
      MultiTapField answer = new MultiTapField();
      captcha.addItem(answer);
      captcha.selection = answer;
      AppDisplay.show(captcha);
    } else if (message != null && message.length() > 0) {
      AppDisplay.alert("", AlertType.INFO, message);
    }
    return true;
  }

  public boolean onConnectionError(RequestData item, String message, ServerRequest sender) {
    AppDisplay.alert("Ошибка", AlertType.ERROR, message);
    return true;
  }

  public boolean onRequestError(RequestData item, String message, ServerRequest sender) {
    AppDisplay.alert("Ошибка", AlertType.ERROR, message);
    return true;
  }

  /** Result 152: the session is no longer valid, so the stored one is dropped and the login screen shown. */
  public boolean onServerError(RequestData item, String message, int code) {
    // For 152 the token and PIN are cleared and saved with flag 0 before the login screen is
    // shown. The error alert follows in every case.
    if (code == 152) {
      AccountSession session = AccountSession.getInstance();
      session.accessToken = session.pin = "";
      session.setStoredFlag(0);
      session.getStore().save();
      AppDisplay.show(loginScreen);
    }
    AppDisplay.alert("Ошибка", AlertType.ERROR, message);
    return true;
  }

  public String getStoreName() {
    return "favorites";
  }

  /**
   * The store builds each favourite as an empty Payment, then hands it to addEntity.
   */
  public Entity newEntity() {
    return new Payment();
  }

  public void addEntity(Entity entity) {
    favorites.addElement(entity);
  }

  public Enumeration getItems() {
    return favorites.elements();
  }

  /**
   * Clears the list whatever the state argument is.
   */
  public void reset(boolean state) {
    favorites.removeAllElements();
  }
}
