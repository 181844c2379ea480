package app.pfp.ui;

import app.request.Icons;
import app.request.Provider;
import app.request.AccountState;
import app.request.PaymentForm;
import app.request.RequestParam;
import app.request.Screen;
import app.request.money.Balance;
import faq.AmountField;
import faq.Form;
import faq.ProviderLoader;
import faq.StringItem;
import util.CodecUtil;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Transfer form that places a currency selector under the amount field and adds an offer link to
 * the success screen.
 */
public final class PfpTransferForm extends PaymentForm {
	private final Command offerCommand = new Command("Оферта", Command.ITEM, 1);

  protected final void showIntro() {
    Screen.addText("Переводы Examplepay позволяют отправить деньги друзьям и знакомым: достаточно знать номер мобильного телефона*");
    super.showIntro();
  }
  
	protected final void showConvertForm() {
    Provider provider = account.getProvider();

		sumLabel.setText("Сумма к зачислению:");
    // The contains checks stop the label and the field from being added twice when the form is
    // rebuilt.
    if (!Screen.items.contains(sumLabel)) {
      Screen.add(sumLabel);
    }

		// While the provider has a pending status, the field shows that status balance and is
		// locked. Otherwise it shows the account's default balance and stays editable.
		Balance balance = provider.hasPending() ? provider.status : account.defaultBalance;
		amountField.setBalance(balance);
		((Form) amountField).enabled = !provider.hasPending();

    if (!Screen.items.contains(amountField)) {
      Screen.add(amountField);
    }

		// The position of the amount field is read here and passed to setFormCommand.
		int index = Screen.items.indexOf(amountField);
    
    Screen.remove(balanceNote);
    Screen.remove(offerNote);

    setFormCommand(provider, index);

		Screen.add(new StringItem("Перевести в валюте"));

		Vector accountsVec = new Vector();
		StringItem selectedItem = null;
		for (int i=0; i<AccountState.getInstance().balances.size(); i++) {
			Balance b = (Balance)AccountState.getInstance().balances.elementAt(i);

			StringItem s = StringItem.create(AccountState.getInstance().getName(b.id), (Image) null);
			s.tag = new Integer(b.id);
			// The entry whose id matches the provider's currency is preselected. If no entry
			// matches, selectedItem stays null.
			if (b.id == account.getProvider().getCurrency().getId())
              selectedItem = s;
			accountsVec.addElement(s);
		}

		ProviderLoader accountSelect = new ProviderLoader("Перевести в валюте", accountsVec, selectedItem);
		accountSelect.setListener(new AccountSelectListener(this));
		Screen.add(accountSelect);
  }

  protected final void showSuccessInfo() {
    super.showSuccessInfo();

    Screen.add(StringItem.createEmpty());
		Screen.addText("Examplepay направит получателю SMS-уведомление о поступлении перевода.");
		Screen.addText("Чтобы воспользоваться деньгами получателю достаточно войти в Examplepay или зарегистрироваться.");

		Screen.add(StringItem.createText("* Переводы осуществляются на номера российских операторов сотовой связи. Переводы осуществляются через Примербанк. Услуга оказывается на основании Оферты."));
    Screen.add(StringItem.createLink(offerCommand));   
  } 

  /**
   * On an error, the decoded message is shown with a new amount field prefilled from the response.
   * That field is stored back on the param so later steps read it.
   */
  protected final void handleFormAction(RequestParam field) {
		if (field.isError()) {
			Screen.addText(CodecUtil.decode(field.message));
			AmountField amount = AmountField.create();
			amount.setAmount(field.amount, account.getProvider().flag);
			Screen.add(amount);
			field.field = amount;
		} else {
			super.handleFormAction(field);
		}
	}
  
	/**
	 * Only the offer command is handled here, and every other command goes to the base form. When
	 * platformRequest returns true, the MIDlet exits so the platform can open the document. A
	 * missing handler is ignored.
	 */
	public final void onOfferSelected(Form msgView, short action) {
    if (msgView.getCommand() == offerCommand ) {
      try {
        if(((MIDlet)Icons.midlet).platformRequest("http://docs.example/doc/oferta_pfp.pdf")) {
          ((MIDlet)Icons.midlet).notifyDestroyed();
        }
      } catch (ConnectionNotFoundException e) {}
    } else {
      super.onOfferSelected(msgView, (short)action);
    }
  }

  /**
   * These static helpers let AccountSelectListener reach the amount field and refresh the form.
   */
  static AmountField getAmountField(PfpTransferForm form) {
    return form.amountField;
  }

  static void refreshForm(PfpTransferForm form) {
    form.updateForm();
  }
}
