/*
 * Runs a four-screen wizard for paying a fine. Step 1 takes the decree number and date, step 2 an
 * okato code, step 3 lists the possible recipients returned by the server, and step 4 takes the
 * payer's name and address. Screen events reach onEvent, which validates inputs in
 * validateAndSubmit. Steps 1 and 2 then send an OgvInfoRequest, and the flow moves on only from
 * onResponse or onServerError; steps 3 and 4 call advance directly. step, askOkato, items and
 * params are shared across these calls. Step 4 ends by copying the chosen recipient's data into
 * the payment's fields and opening the payment screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class FinePaymentFlow implements EventListener, RequestListener
{
	/**
	 * Set by start, which must run before any screen or event is handled.
	 */
	private Payment payment;
	/**
	 * The last OgvInfoRequest reply, whose elements are Hashtables of recipient details shown on
	 * step 3.
	 */
	private Vector items;
	/**
	 * When true, step 1 leads to the okato step (2) before the list (3). A result on step 1 clears
	 * it so step 2 is skipped; code 800 on step 1 sets it again.
	 */
	private boolean askOkato = true;
	/**
	 * The payment's own form fields; inputs write into them and step 4 appends recipient labels to
	 * them.
	 */
	private ProviderForm fields;
	/**
	 * The screen currently shown. validateAndSubmit, onResponse, onServerError and the back
	 * command all branch on it.
	 */
	private int step;
	/**
	 * The data of the list item selected on step 3, read back in advance when step 4 finishes.
	 */
	private Hashtable params;
	
	public FinePaymentFlow()
	{
		new TextItem("");
		new TextItem("Сумма к списанию:");
		PhoneAmountField.createRubles();
		PhoneAmountField.createRubles();
		
		step = 1;
	}

	public final void start(Payment payment)
	{
		this.payment = payment;
		
		fields = payment.getFields();
		showStep(1);
	}

	private void showStep(int step)
	{
		// Stored before the screen is built, so every later event and reply is handled as
		// belonging to this step.
		this.step = step;
		
		AppDisplay screen;
		// Id 310 is the one onEvent checks before passing soft-key commands to validateAndSubmit.
		screen = new AppDisplay(310, payment.getDisplayName());
		switch (step) {
		case 1:
			screen.addItem(new TextItem("Введите номер постановления. Вы можете найти этот номер в заголовке вашего штрафа."));
			addField(screen, fields.findAccount());
			addField(screen, fields.findByKey("post_date"));				
			break;
		case 2:
			addField(screen, fields.findByKey("okato"));				
			break;
		case 3:
			// With no reply yet, items is null and the list is empty, leaving only the select and
			// back commands.
			for (int i=0; items!=null && i<items.size(); i++) {// all possible payments
				StringBuffer text = new StringBuffer();
				Hashtable element = (Hashtable) items.elementAt(i);
				
				// Only keys present in the element get a line, so the text for one recipient can
				// hold from zero to eight lines.
				if (element.containsKey("to_name_f")) {
					text.append("Получатель платежа: " + element.get("to_name_f")).append("\n");
				}
				
				if (element.containsKey("subdivision")) {
					text.append("Подразделение: " + element.get("subdivision")).append("\n");
				}
				
				if (element.containsKey("cre")) {
					text.append("Счет получателя: " + element.get("cre")).append("\n");
				}
				if (element.containsKey("rec_bik")) {
					text.append("Бик банка получателя: " + element.get("rec_bik")).append("\n");
				}
				if (element.containsKey("kbk")) {
					text.append("КБК: " + element.get("kbk")).append("\n");
				}
				if (element.containsKey("inn")) {
					text.append("ИНН: " + element.get("inn")).append("\n");
				}
				if (element.containsKey("kpp")) {
					text.append("КПП: " + element.get("kpp")).append("\n");
				}				
				if (element.containsKey("okato")) {
					text.append("ОКАТО: " + element.get("okato")).append("\n");
				}
				
				TextItem item = TextItem.create(text.toString(), (Image) null);
		    	// The recipient's Hashtable rides on the item, and the select command later reads
		    	// it back as params.
		    	item.data = element;
		    	item.setDefaultCommand(SoftKeyMenu.selectCommand);
				screen.addItem(item);
			}
			break;
		case 4:
			addField(screen,fields.findByKey("from_name_f"));
			addField(screen,fields.findByKey("from_name"));
			addField(screen,fields.findByKey("from_name_p"));
			addField(screen,fields.findByKey("from_address_reg"));
			addField(screen,fields.findByKey("from_address_city"));
			addField(screen,fields.findByKey("from_address_street"));
			addField(screen,fields.findByKey("from_address_house_1"));
			addField(screen,fields.findByKey("from_address_house_3"));
			addField(screen,fields.findByKey("from_address_flat"));
			break;
		}

		// Every step except the list gets a next button that takes the focus; for paymentType 1
		// the second setSelectedItem call runs only if the first returned false.
		if (step != 3) {
			TextItem item = TextItem.createButton(AppController.nextCommand);
			screen.addItem(item);
			boolean selected = false;			
			if (payment.paymentType == 1) {
				selected = screen.setSelectedItem(item);
			} 
			if (!selected) {
				screen.setSelectedItem(item);
			}
			screen.menu.addCommand(AppController.nextCommand);
		} else {
			screen.menu.addCommand(SoftKeyMenu.selectCommand);
		}

		screen.menu.setListener(this);
		screen.menu.addCommand(SoftKeyMenu.backCommand);
		
		AppDisplay.show(screen);
	}
	
	private void addField(AppDisplay form,FormField field)
	{
		// A non-empty keys vector means the field offers fixed choices instead of free text.
		boolean keysDefined = (field.keys!=null) && field.keys.size() >0; 

		// Editable, writable fields without keys become text inputs. A field that is not editable
		// or is read-only is not shown at all.
		if (field.isEditable() && !field.readOnly && !(keysDefined)) {
			form.addItem(TextItem.createLabel(field.hint));
			PhoneAmountField input = PhoneAmountField.fromPattern(field.label, field.maxLength, field.value, payment.getProvider().needsConfirm);
			form.addItem(input);
			// Linking the input to its FormField lets validateAndSubmit write the typed text back.
			input.data = field ;
			return;
		}
		
		if (field.isEditable() && !field.readOnly && (keysDefined)) {
			form.addItem(TextItem.createLabel(field.hint));
			Vector rows = new Vector(field.keys.size());			
			for (int i=0; i<field.keys.size();i++) {
				// Row i pairs values element i with keys element i, so values needs at least as
				// many elements as keys.
				rows.addElement(TextItem.create((String)field.values.elementAt(i),field.keys.elementAt(i)));
			}
			ChoiceField chooser = new ChoiceField(field.hint, rows);			
			// An empty or null current value leaves the choice unset.
			if (field.value != null && field.value.length()>0 ){
				chooser.setSelectedValue(field.value);
			}else {			
				chooser.setSelectedValue(null);
			}
			chooser.setListener(this);
			form.addItem(chooser);
			chooser.data = field;
			return;
		}
	}	
	
	private final void advance(int step)
	{
		// Maps the step just finished to the next screen. Step 1 goes to 2 only while askOkato is
		// true, otherwise straight to 3.
		switch (step) {
		case 1:
			showStep(askOkato ? 2 : 3);
			break;
		case 2:
			showStep(3);
			break;
		case 3:			
			showStep(4);
			break;
		case 4:{
			// Each recipient entry becomes a label field; for example, a selected element with kbk
			// and inn adds two label fields before the payment screen opens.
			Enumeration e = params.keys();
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = (String) params.get(key);
				fields.addElement(FormField.createLabel(key,value));
			}
			BaseScreen.open(payment);
			break;}

		}
	}
	
	private final void validateAndSubmit(final AppDisplay screen, final Command command)
	{
		// Other commands are ignored here.
		if (command == AppController.nextCommand || command == SoftKeyMenu.selectCommand) {
			
			String error = "Неверно введено поле: ";
			boolean valid = true;
			Vector items = screen.items;
			// Only text inputs are checked; a choice list writes its choice, if any. The loop stops
			// at the first bad input and focuses it, but earlier inputs have already written their values.
			for (int i = 0, size = screen.items.size(); i < size; ++i) {
				Object entry = items.elementAt(i);
				if (entry instanceof PhoneAmountField) {
					PhoneAmountField input = (PhoneAmountField) entry;
					FormField field = (FormField) input.data;
					String value = input.getText();
					if (!input.isFilled()) {
						AppDisplay.alert("Visa QIWI Wallet", AlertType.ERROR, error + field.hint);
						screen.setSelectedItem(input);
						valid = false;
						break;
					} else {
						field.value = value;
					}
				} else if (entry instanceof ChoiceField && ((ChoiceField) entry).getSelected() != null) {
					((FormField) ((ChoiceField) entry).data).value = (String) ((ChoiceField) entry).getSelectedValue();
				}
			}
			// Steps 1 and 2 wait for the server; the flow moves on only in onResponse.
			if (valid == true) {
				// Steps 3 and 4 have no request, so they advance at once.
				switch (step) {
					case 1: {
						new OgvInfoRequest().requestInfo(fields.findAccount().value, fields.findByKey("post_date").value, this);
						return;
					}
					case 2: {
						new OgvInfoRequest().requestInfoWithOkato(fields.findAccount().value, fields.findByKey("post_date").value, fields.findByKey("okato").value, this);
						return;
					}
					default: advance(step); break;
				}
			}
		} 
	}

	public final boolean onResponse(RequestData item, String message, ServerRequest sender, int code)
	{
		// A normal reply on step 1 means no okato is needed. A reply on step 2 leaves askOkato
		// true, so back from the list returns to the okato screen.
		if (step == 1) {
			askOkato = false;
		}
		// The reply object itself is kept as the list shown on step 3.
		items = (OgvInfoRequest)item;
		advance(step);
		return true;
	}

	public final boolean onConnectionError(RequestData item, String message, ServerRequest sender)
	{
		// Connection and request errors go to the application's default listener unchanged.
		return AppController.requestListener.onConnectionError(item, message, sender);
	}

	public final boolean onRequestError(RequestData item, String message, ServerRequest sender) {
		return AppController.requestListener.onRequestError(item, message, sender);
	}

	public final boolean onServerError(RequestData item, String message, int code)
	{
		// Code 800 on step 1 sends the flow to the okato step; any other code goes to the
		// default listener.
		if (code == 800 && step == 1) {
			askOkato = true;
			advance(step);
			return true;
		}
		return AppController.requestListener.onServerError(item, message, code);
	}

	public final void onEvent(CanvasItem item, short event)
	{
		AppDisplay screen;
		Command command;
		
		// The selected command is dispatched as back, select, or any other command, which is
		// passed on only from the menu of screen 310.
		if (event == 3) {
			if ((command = item.getSelectedCommand()) == SoftKeyMenu.backCommand) {
				// Back lowers step by one and closes one screen. On step 1 it closes one more
				// screen and step becomes 0. On step 3, when the okato step was skipped, step
				// drops by two, for example from 3 to 1.
				switch (step) {
					case 1: 
						// the first step closes one more screen
						AppDisplay.goBack();
						break;					
					case 3:
						// the list came straight from step 1
						if (!askOkato) step--;
						break;
				}
				step--;
				AppDisplay.goBack();
			} else if (command == SoftKeyMenu.selectCommand) {
				// select item
				screen = item.getScreen();
				// params is taken from the focused row before validation, since list rows hold no
				// inputs for validateAndSubmit to read.
				params = (Hashtable) screen.getCurrentItem().data;
				
				validateAndSubmit(screen, command);			
			} else {
				screen = item.getScreen();
				switch (screen.screenId) {
					case 310:
						if (item instanceof SoftKeyMenu) {
							validateAndSubmit(screen, command);
						}
						break;
				}
			}
			
		} else if (event == 1) {
			// The item's data is applied as a BankRequisite and stored in slot 1 of the screen's
			// selection array; any exception returns without further action.
			TextItem listItem = (TextItem) item;
			try {				
				((BankRequisite) listItem.data).apply();
				BankRequisite[] items = (BankRequisite[]) listItem.getScreen().selection;
				items[1] = (BankRequisite) listItem.data;
				return;
			}
			catch (Exception ex) {
				return;
			}
		}

	}
}
