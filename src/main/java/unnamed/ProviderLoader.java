package unnamed;

final class ProviderLoader implements EventListener {
  PhoneLookup worker;
  private final ListItem2 display;
  private final PhoneAmountField session;
  private final AppController midlet;
  ProviderLoader(AppController midlet,
                 ListItem2 display,
                 PhoneAmountField session) {
    this.midlet = midlet;
    this.display = display;
    this.session = session;
    worker = new PhoneLookup(new ProviderLabelUpdater(this));
  }
  /**
   * Event 0 starts a new lookup only when the phone entry is complete. The running lookup is
   * cancelled before the new query is set. An incomplete number clears the label.
   */
  public final void onEvent(FormItem2 item, short eventType) {
    if (eventType == 0) {
      if (session.isFilled()) {
        worker.stop();
        worker.setPhone(session.getRawText());
        display.setText("Загрузка провайдера...");
        worker.start();
      } else {
        display.setText("");
      }
    }
  }
  /**
   * Static accessors let helpers that hold only this loader reach the controller and the label.
   */
  static AppController getMidlet(ProviderLoader loader) {
    return loader.midlet;
  }
  static ListItem2 getDisplay(ProviderLoader loader) {
    return loader.display;
  }
}
