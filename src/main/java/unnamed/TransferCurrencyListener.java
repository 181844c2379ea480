package unnamed;

final class TransferCurrencyListener implements EventListener {
  private final TransferForm screen;
  TransferCurrencyListener(TransferForm screen) {
    this.screen = screen;
  }
  /**
   * On event 1, the chosen currency name is mapped to a code on the transfer. The currency row then
   * shows the name for that code, and the form refreshes.
   */
  public final void onEvent(CanvasItem item, short eventType) {
    if (eventType == 1) {
      screen.payment.currencyCode =
          AccountSession.getInstance().getCurrencyCodeByName(
              ((ChoiceField)item).getSelected().getText());
      screen.currencyField.setValue(
          AccountSession.getInstance().getCurrencyNameByCode(
              screen.payment.currencyCode));
      screen.refresh();
    }
  }
}
