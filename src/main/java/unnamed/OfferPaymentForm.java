/*
 * A payment screen that handles account fields itself and passes all other fields to the base
 * screen. An account field becomes a phone input prefilled with the session phone, followed by a
 * notice that an SMS with the card details goes to that number. showOffer adds an offer command
 * and a line of text; choosing the command opens the offer document through the platform.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;

public final class OfferPaymentForm extends BaseScreen {
  private final Command
      offerCommand = new Command("Оферта", Command.ITEM, 10);
  protected final void prepareField(FormField field) {
      // A null or empty account value is replaced by the session phone before the input is built.
      if (field.isAccount() && 
          (field.value == null || field.value.length() == 0))
          field.value = AccountSession.getInstance().getPhone();
      if (field.isAccount()) {
        view.addItem(TextItem.createLabel(field.hint));
        PhoneAmountField input = 
            PhoneAmountField.createPhoneField();
        input.distributeText(field.value);
        view.addItem(input);
        // The field keeps a reference to its input widget in extra.
        field.extra = input;
      } else
          super.prepareField(field);
      if (field.isAccount()) {
        view.addItem(TextItem.create(
            "На данный номер телефона будет выслано SMS-сообщение с реквизитами карты."));
      }
  }
  protected final void showOffer() {
      super.showOffer();
      view.menu.addCommand(offerCommand);
      view.addItem(TextItem.create(
          "Услуга предоставляется согласно оферте. Подробнее на http://card.bank.example"));
  }
  public final void onEvent(CanvasItem item, short eventType) {
    // Only event 3 with the offer command is handled here; everything else goes to the base
    // screen.
    if (eventType == 3 &&
        item.getSelectedCommand() == offerCommand) {
      try {
        // Under MIDP, true means the app must exit before the request can be served, so it is
        // destroyed. A missing handler is ignored.
        if (AppController.instance.platformRequest(
            "http://w.purse.example/doc/oferta_v5.pdf")) {
          AppController.instance.notifyDestroyed();
        }
        return;
      } catch (ConnectionNotFoundException ignore) {}
      return;
    }
    super.onEvent(item, eventType);
  }
}
