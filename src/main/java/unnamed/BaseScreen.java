package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Payment form: one caption and input per form field of the payment, then the payment source, the
 * amount and the total. Subclasses change single steps through the protected hooks.
 */
public class BaseScreen implements EventListener, RequestListener {

	protected Payment payment;
	protected AppDisplay view;

	protected TextItem sourceLabel = new TextItem("Способ оплаты:");
	/** Payment source; each row holds a PaymentMethod. */
	protected ChoiceField sourceChooser;
	protected TextItem currencyField = new TextItem("");
	protected PhoneAmountField amountField = PhoneAmountField.createRubles();
	protected TextItem sumLabel = new TextItem("Сумма к списанию:");
	protected TextItem phoneField = TextItem.create("Кошелек:", AccountSession.getInstance().getPhone());
	/** The last message of the server about this payment. */
	protected TextItem noteField = new TextItem("");

	/** The "pay" request that is out, or null. */
	private PayRequest request;
	private boolean enabled = true;
	/** Cleared by onValidate when an input is bad. */
	private boolean valid;
	private RequestData errorItem;
	private String errorText;
	private int errorCode;

	/**
	 * Opens the form that suits the payment's provider.
	 */
	public static BaseScreen open(Payment payment) {
		Provider provider = payment.getProvider();
		BaseScreen screen;
		if (provider instanceof Airline) {
			screen = new TicketPaymentScreen();
		} else if (provider instanceof UnistreamProvider) {
			screen = new UnistreamPaymentScreen();
		} else if (provider instanceof BankProvider) {
			screen = new BankPaymentScreen();
		} else if (payment.getFields().findByKey("to_addr") != null) {
			screen = new PaymentReceiptScreen();
		} else if (provider.parentCode == 1652) {
			screen = new TransferForm();
		} else if (provider.hasCardMask()) {
			screen = new OfferPaymentForm();
		} else {
			screen = new DefaultPaymentScreen();
		}
		screen.initialize(payment);
		AppDisplay.show(screen.view);
		screen.onShow();
		return screen;
	}

	protected void initialize(Payment payment) {
		this.payment = payment;
		view = new AppDisplay(payment.getDisplayName());
		view.menu.addListener(this);
		amountField.addListener(this);
		setup();
		buildLayout();
		updateCommands();
	}

	/**
	 * Takes the amount and the source currency from the payment.
	 */
	protected void setup() {
		long cents = Payment.parseAmountToCents(payment.amount);
		amountField.setAmount(Payment.getWholePart(cents), Payment.getFractionalPart(cents));
	}

	protected void buildLayout() {
		updateInfo();
		ProviderForm fields = payment.getFields();
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.elementAt(i);
			if (field.isEditable() && !field.readOnly) {
				prepareField(field);
			}
		}
		updateFields();
		updateOptionalFields();
		showOffer();
		updateTotal();
	}

	/** Clears the screen before the form is built again. */
	protected void onReset() {
		view.clearItems();
	}

	/** Focuses the first input of the form. */
	protected void onShow() {
		for (int i = 0; i < view.items.size(); i++) {
			CanvasItem item = (CanvasItem) view.items.elementAt(i);
			if (item.focusable) {
				view.setSelectedItem(item);
				return;
			}
		}
	}

	/** Called when a reply arrives: the form takes input again. Errors always re-enable it. */
	protected void onReady() {
		setEnabled(true);
	}

	/** Builds the form again; inputs that hold a valid value keep it. */
	public void refresh() {
		ProviderForm fields = payment.getFields();
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.elementAt(i);
			if (field.extra instanceof PhoneAmountField && ((PhoneAmountField) field.extra).isFilled()
					|| field.extra instanceof ChoiceField && ((ChoiceField) field.extra).getSelected() != null) {
				isFieldValid(field);
			}
		}
		onReset();
		buildLayout();
		view.refresh();
	}

	/**
	 * Adds a caption and an input for the field: a chooser when the field lists values, a pattern
	 * input otherwise. The input is kept in field.extra.
	 */
	protected void prepareField(FormField field) {
		view.addItem(TextItem.createLabel(field.hint));
		CanvasItem input;
		if (field.keys != null && field.keys.size() > 0) {
			Vector rows = new Vector(field.keys.size());
			for (int i = 0; i < field.keys.size(); i++) {
				rows.addElement(TextItem.create((String) field.values.elementAt(i), field.keys.elementAt(i)));
			}
			ChoiceField chooser = new ChoiceField(field.hint, rows);
			if (field.value != null && field.value.length() > 0) {
				chooser.setSelectedValue(field.value);
			}
			input = chooser;
		} else {
			input = PhoneAmountField.fromPattern(field.label, field.maxLength, field.value,
					payment.getProvider().needsConfirm);
		}
		input.data = field;
		view.addItem(input);
		field.extra = input;
		if ("(\\d{3})\\d{3}-\\d{2}-\\d{2}".equals(field.label)) {
			TextItem operator = new TextItem("");
			input.addListener(new PhoneProviderListener(AppController.instance, operator, (PhoneAmountField) input));
			view.addItem(operator);
		}
	}

	/** Texts above the form. */
	protected void updateInfo() {
		view.addText(payment.getDisplayName());
	}

	/**
	 * Payment source, amount and total. Items already on the screen are not added again.
	 */
	protected void updateFields() {
		Provider provider = payment.getProvider();
		if (sourceChooser == null) {
			sourceChooser = createSourceChooser(provider);
			sourceChooser.addListener(new PaymentMethodListener(this));
		}
		currencyField.setText("Сумма, " + provider.currencyName + ":");
		CanvasItem[] items = { sourceLabel, sourceChooser, currencyField, amountField, sumLabel };
		for (int i = 0; i < items.length; i++) {
			if (!view.items.contains(items[i])) {
				view.addItem(items[i]);
			}
		}
	}

	/**
	 * One row per payment type of the provider; type 7 gets one row per currency the wallet holds,
	 * named "type (currency)".
	 */
	private ChoiceField createSourceChooser(Provider provider) {
		Vector rows = new Vector();
		CanvasItem selected = null;
		PaymentMethod active = provider.getActiveMethod();
		AccountSession session = AccountSession.getInstance();
		for (Enumeration e = provider.getMethods().elements(); e.hasMoreElements();) {
			PaymentMethod type = (PaymentMethod) e.nextElement();
			Vector codes = new Vector();
			if (type.getTypeId() == 7) {
				for (Enumeration c = session.balances.keys(); c.hasMoreElements();) {
					codes.addElement(c.nextElement());
				}
				if (codes.isEmpty()) {
					codes.addElement(payment.sourceCurrencyCode);
				}
			} else {
				codes.addElement(null);
			}
			for (int i = 0; i < codes.size(); i++) {
				String code = (String) codes.elementAt(i);
				String name = code == null ? null : session.getCurrencyNameByCode(code);
				TextItem row = TextItem.create(name == null ? type.getName() : type.getName() + " (" + name + ")", (Image) null);
				row.data = type;
				rows.addElement(row);
				if (type == active && (selected == null || payment.sourceCurrencyCode.equals(code))) {
					selected = row;
				}
			}
		}
		return new ChoiceField("Способ оплаты", rows, selected);
	}

	/** The payer's wallet and the last message of the server. */
	protected void updateOptionalFields() {
		if (!view.items.contains(phoneField)) {
			view.addItem(phoneField);
		}
		if (noteField.getText().length() > 0 && !view.items.contains(noteField)) {
			view.addItem(noteField);
		}
	}

	/** The provider's commission, when it takes one. */
	protected void showOffer() {
		Provider provider = payment.getProvider();
		if (provider.hasCommissionRate()) {
			view.addText("Комиссия: " + provider.commissionRate + "% от суммы платежа");
		}
	}

	/** Shows the total with commission for the amount entered. */
	protected void updateTotal() {
		sumLabel.setText("Сумма к списанию: "
				+ Payment.formatAmount(payment.calculateTotal(amountField.formatAmount())));
	}

	protected void updateCommands() {
		view.menu.addCommand(AppController.backCommand);
		view.menu.addCommand(AppController.nextCommand);
	}

	/** Copies the field's input into its value; a bad input is remembered. */
	protected void onValidate(FormField field) {
		if (!isFieldValid(field)) {
			valid = false;
		}
	}

	/**
	 * Checks the field's input and copies it into the value. A bad input is focused and shown in an
	 * alert.
	 */
	protected boolean isFieldValid(FormField field) {
		if (field.extra instanceof ChoiceField) {
			ChoiceField chooser = (ChoiceField) field.extra;
			if (chooser.getSelected() != null) {
				field.value = (String) chooser.getSelectedValue();
				return true;
			}
		} else if (field.extra instanceof PhoneAmountField) {
			PhoneAmountField input = (PhoneAmountField) field.extra;
			if (input.isFilled()) {
				field.value = input.getDisplayText(payment.getProvider().needsConfirm, field.isAccount());
				return true;
			}
		} else {
			return true;
		}
		view.setSelectedItem((CanvasItem) field.extra);
		AppDisplay.alert(payment.getDisplayName(), AlertType.ERROR, "Неверно введено поле: " + field.hint);
		return false;
	}

	/** Adds the total and the time to the payment before it is sent. */
	protected void addPaymentParams(Payment payment) {
		payment.total = Payment.formatAmount(payment.calculateTotal(payment.amount));
		payment.updateTimestamp();
	}

	/**
	 * Checks every input and copies the values into the payment.
	 */
	private boolean validate() {
		valid = true;
		ProviderForm fields = payment.getFields();
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.elementAt(i);
			if (field.extra != null) {
				onValidate(field);
				if (!valid) {
					return false;
				}
			}
		}
		if (amountField.getAmountCents() == 0) {
			view.setSelectedItem(amountField);
			AppDisplay.alert(payment.getDisplayName(), AlertType.ERROR, "Введите сумму");
			return false;
		}
		payment.amount = amountField.formatAmount();
		return true;
	}

	/** Sends the payment as a "pay" request. */
	public void submitPayment() {
		addPaymentParams(payment);
		setEnabled(false);
		request = new PayRequest();
		request.addElement(payment);
		request.submit(this);
	}

	/** While a request is out the form has no Pay command. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			view.menu.addCommand(AppController.nextCommand);
		} else {
			view.menu.removeCommand(AppController.nextCommand);
		}
	}

	/** Shows the server's error for this payment. */
	protected void onError() {
		AppController.requestListener.onServerError(errorItem, errorText, errorCode);
	}

	/** Result of a sent payment: the provider, the fields, the amount and the total. */
	protected void buildReceipt() {
		view.addItem(noteField);
		view.addItem(TextItem.create("Провайдер", payment.getDisplayName()));
		ProviderForm fields = payment.getFields();
		for (int i = 0; i < fields.size(); i++) {
			FormField field = (FormField) fields.elementAt(i);
			if (field.extra != null) {
				view.addItem(TextItem.create(field.hint, field.value));
			}
		}
		view.addItem(TextItem.create(payment.getSumLabel(), payment.amount));
	}

	/** Applies the source currency picked in the payment-source chooser. */
	public void setSourceCurrency(String currency) {
		String code = AccountSession.getInstance().getCurrencyCodeByName(currency);
		payment.sourceCurrencyCode = code == null ? currency : code;
	}

	public void setPaymentMethod(PaymentMethod type) {
		payment.getProvider().applyMethod(type);
		refresh();
	}

	public void goBack() {
		AppDisplay.goBack();
	}

	public void onEvent(CanvasItem item, short event) {
		if (event == 0 && item == amountField) {
			updateTotal();
		} else if (event == 3 && item.getSelectedCommand() == AppController.backCommand) {
			goBack();
		} else if (event == 3 && item.getSelectedCommand() == AppController.nextCommand && enabled && validate()) {
			submitPayment();
		}
	}

	public boolean onResponse(RequestData item, String message, ServerRequest sender, int code) {
		onReady();
		noteField.setText(message == null ? "" : message);
		if (item == request) {
			request = null;
			view.clearItems();
			buildReceipt();
			view.menu.removeCommand(AppController.nextCommand);
			view.refresh();
			AppController.instance.handlePayment(null, payment, null);
			return true;
		}
		return AppController.requestListener.onResponse(item, message, sender, code);
	}

	public boolean onConnectionError(RequestData item, String message, ServerRequest sender) {
		setEnabled(true);
		return AppController.requestListener.onConnectionError(item, message, sender);
	}

	public boolean onRequestError(RequestData item, String message, ServerRequest sender) {
		setEnabled(true);
		return AppController.requestListener.onRequestError(item, message, sender);
	}

	public boolean onServerError(RequestData item, String message, int code) {
		setEnabled(true);
		errorItem = item;
		errorText = message;
		errorCode = code;
		onError();
		return true;
	}
}
