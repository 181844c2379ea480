/*
 * Watches a phone field on event 0. When the number is complete, it restarts a background provider
 * lookup for that number and shows a loading text in the label. When the number is incomplete, it
 * clears the label. The static accessors give the lookup's updater access to the midlet and the
 * label.
 */
package unnamed;

final class PhoneProviderListener implements EventListener {
  PhoneLookup lookup;
  private final TextItem label;
  private final PhoneAmountField phoneField;
  private final AppController midlet;
  PhoneProviderListener(AppController midlet,
                 TextItem label,
                 PhoneAmountField phoneField) {
    this.midlet = midlet;
    this.label = label;
    this.phoneField = phoneField;
    lookup = new PhoneLookup(new ProviderLabelUpdater(this));
  }
  public final void onEvent(CanvasItem item, short eventType) {
    if (eventType == 0) {
      if (phoneField.isFilled()) {
        // The lookup is stopped, given the new number and started again on every complete edit.
        lookup.stop();
        lookup.setPhone(phoneField.getRawText());
        label.setText("Загрузка провайдера...");
        lookup.start();
      } else {
        label.setText("");
      }
    }
  }
  static AppController getMidlet(PhoneProviderListener loader) {
    return loader.midlet;
  }
  static TextItem getLabel(PhoneProviderListener loader) {
    return loader.label;
  }
}
