package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Transfer form that places a currency selector under the amount field and adds an offer link to
 * the success screen.
 */
public final class TransferForm extends PaymentScreen {
	private final Command offerCommand = new Command("Оферта", Command.ITEM, 1);

  protected final void updateInfo() {
    view.addText("Переводы Examplepay позволяют отправить деньги друзьям и знакомым: достаточно знать номер мобильного телефона*");
    super.updateInfo();
  }
  
  /**
   * The amount is entered in the currency of the transfer.
   */
  protected final void setup() {
    amountField = PhoneAmountField.createMoneyWithLabel(payment.getProvider().currencyName);
    amountField.addListener(this);
    super.setup();
  }

	protected final void updateFields() {

		sumLabel.setText("Сумма к зачислению:");
    // The contains checks stop the label and the field from being added twice when the form is
    // rebuilt.
    if (!view.items.contains(sumLabel)) {
      view.addItem(sumLabel);
    }

		// The amount keeps its value and shows the currency of the transfer, which the wallet pays in.
		payment.sourceCurrencyCode = payment.currencyCode;
		String currency = AccountSession.getInstance().getCurrencyNameByCode(payment.currencyCode);
		if (currency != null)
			amountField.setSuffix(currency);

    if (!view.items.contains(amountField)) {
      view.addItem(amountField);
    }

		currencyField.setText("Перевести в валюте");
		view.addItem(currencyField);

		Vector currencies = new Vector();
		TextItem selectedItem = null;
		for (Enumeration e = AccountSession.getInstance().balances.keys(); e.hasMoreElements();) {
			String code = (String) e.nextElement();
			String name = AccountSession.getInstance().getCurrencyNameByCode(code);
			if (name == null)
				continue;

			TextItem row = TextItem.create(name, (Image) null);
			row.data = code;
			// The entry whose code matches the transfer's currency is preselected. If no entry
			// matches, selectedItem stays null.
			if (code.equals(payment.currencyCode))
              selectedItem = row;
			currencies.addElement(row);
		}

		ChoiceField currencyChooser = new ChoiceField("Перевести в валюте", currencies, selectedItem);
		currencyChooser.addListener(new TransferCurrencyListener(this));
		view.addItem(currencyChooser);
  }

  /** The sum label stays "Сумма к зачислению:": the amount is what the recipient gets. */
  protected final void updateTotal() {
  }

  protected final void buildReceipt() {
    super.buildReceipt();

    view.addItem(TextItem.create(""));
		view.addText("Examplepay направит получателю SMS-уведомление о поступлении перевода.");
		view.addText("Чтобы воспользоваться деньгами получателю достаточно войти в Examplepay или зарегистрироваться.");

		view.addItem(TextItem.create("* Переводы осуществляются на номера российских операторов сотовой связи. Переводы осуществляются через Примербанк. Услуга оказывается на основании Оферты."));
    view.addItem(TextItem.createButton(offerCommand));   
  } 

	/**
	 * Only the offer command is handled here, and every other command goes to the base form. When
	 * platformRequest returns true, the MIDlet exits so the platform can open the document. A
	 * missing handler is ignored.
	 */
	public final void onEvent(CanvasItem item, short event) {
    if (item.getSelectedCommand() == offerCommand ) {
      try {
        if(AppController.instance.platformRequest("http://docs.example/doc/oferta_pfp.pdf")) {
          AppController.instance.notifyDestroyed();
        }
      } catch (ConnectionNotFoundException e) {}
    } else {
      super.onEvent(item, event);
    }
  }

  /**
   * This static helper lets the currency listeners reach the amount field.
   */
  public static PhoneAmountField getAmountField(TransferForm form) {
    return form.amountField;
  }
}
