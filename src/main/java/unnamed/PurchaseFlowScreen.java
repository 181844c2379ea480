package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Four-step flow on screen 310: step 1 asks for the account and post_date, step 2 for okato, step
 * 3 lists the payments returned by the server, step 4 asks for the payer's name and address; then
 * the chosen payment's params become fields and the payment screen opens.
 */
public final class PurchaseFlowScreen implements EventListener, ActionListener
{
	private Payment m_navigator;
	private Vector items;
	/**
	 * When true, step 1 leads to the okato step (2) before the list (3). A result on step 1 clears
	 * it so step 2 is skipped; index 800 on step 1 sets it again.
	 */
	private boolean m_altFlow = true;
	private CardList m_model;
	private int m_step;
	private Hashtable params;
	
	public PurchaseFlowScreen()
	{
		new ListItem2("");
		new ListItem2("Сумма к списанию:");
		PhoneAmountField.createRubles();
		PhoneAmountField.createRubles();
		
		m_step = 1;
	}

	public final void start(Payment paymentDescriptor)
	{
		m_navigator = paymentDescriptor;
		
		m_model = m_navigator.getFields();
		showStep(1);
	}

	private void showStep(int step)
	{
		m_step = step;
		
		AppDisplay commandMenu;
		// Id 310 is what onEvent checks before routing a command to validateAndSubmit.
		commandMenu = new AppDisplay(310, m_navigator.getDisplayName());
		switch (step) {
		case 1:
			commandMenu.addItem(new ListItem2("Введите номер постановления. Вы можете найти этот номер в заголовке вашего штрафа."));
			addField(commandMenu, m_model.findAccount());
			addField(commandMenu, m_model.findByKey("post_date"));				
			break;
		case 2:
			addField(commandMenu, m_model.findByKey("okato"));				
			break;
		case 3:
			// items stays null until a server result arrives; with null, step 3 shows no entries.
			for (int i=0; items!=null && i<items.size(); i++) {// all possible payments
				StringBuffer text = new StringBuffer();
				Hashtable element = (Hashtable) items.elementAt(i);
				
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
				
				ListItem2 item = ListItem2.create(text.toString(), (Image) null);
		    	// The raw Hashtable rides on the item so the select command can read it back into
		    	// params.
		    	item.data = element;
		    	item.setDefaultCommand(CommandMenu2.selectCommand);
				commandMenu.addItem(item);
			}
			break;
		case 4:
			addField(commandMenu,m_model.findByKey("from_name_f"));
			addField(commandMenu,m_model.findByKey("from_name"));
			addField(commandMenu,m_model.findByKey("from_name_p"));
			addField(commandMenu,m_model.findByKey("from_address_reg"));
			addField(commandMenu,m_model.findByKey("from_address_city"));
			addField(commandMenu,m_model.findByKey("from_address_street"));
			addField(commandMenu,m_model.findByKey("from_address_house_1"));
			addField(commandMenu,m_model.findByKey("from_address_house_3"));
			addField(commandMenu,m_model.findByKey("from_address_flat"));
			break;
		}

		// Step 3 has no Next item; a payment is chosen with the select command.
		if (m_step != 3) {
			ListItem2 item = ListItem2.createButton(AppController.nextCommand);
			commandMenu.addItem(item);
			boolean paste = false;			
			if (m_navigator.paymentType == 1) {
				paste = commandMenu.setSelectedItem(item);
			} 
			if (!paste) {
				commandMenu.setSelectedItem(item);
			}
			commandMenu.menu.addCommand2(AppController.nextCommand);
		} else {
			commandMenu.menu.addCommand2(CommandMenu2.selectCommand);
		}

		commandMenu.menu.setListener(this);
		commandMenu.menu.addCommand2(CommandMenu2.backCommand);
		
		AppDisplay.show(commandMenu);
	}
	
	private void addField(AppDisplay form,FormField field)
	{
		// A field with keys becomes a choice list; one without keys becomes a text input. Fields
		// that are not editable, or are read-only, are not shown at all.
		boolean keysDefined = (field.keys!=null) && field.keys.size() >0; 

		if (field.isEditable() && !field.readOnly && !(keysDefined)) {
			form.addItem(ListItem2.createLabel(field.hint));
			// the field's values are read before isAccount() is called
			String label = field.label;
			int maxLength = field.maxLength;
			String value = field.value;
			field.isAccount();
			PhoneAmountField input = PhoneAmountField.fromPattern(label, maxLength, value, m_navigator.getProvider().needsConfirm);
			form.addItem(input);
			input.data = field ;
			return;
		}
		
		if (field.isEditable() && !field.readOnly && (keysDefined)) {
			form.addItem(ListItem2.createLabel(field.hint));
			Vector vec = new Vector(field.keys.size());			
			// values is read at the same index as keys, so it needs at least as many elements.
			for (int i=0; i<field.keys.size();i++) {
				vec.addElement(ListItem2.create((String)field.values.elementAt(i),field.keys.elementAt(i)));
			}
			DateChooser chooser = new DateChooser(field.hint, vec);			
			// A null or empty value leaves the choice list with nothing selected.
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
	
	/**
	 * step is the step being left, not the one to show.
	 */
	private final void advance(int step)
	{
		switch (step) {
		case 1:
			showStep(m_altFlow ? 2 : 3);
			break;
		case 2:
			showStep(3);
			break;
		case 3:			
			showStep(4);
			break;
		case 4:{
			// Every params key and value must be a String; each pair is appended to the model as a
			// new field. params is set by the select command on step 3, before step 4 can finish.
			Enumeration e = params.keys();
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = (String) params.get(key);
				FormField data = FormField.createLabel(key,value);
				m_model.addElement(data);
			}
			BaseScreen.open(m_navigator);
			break;}

		}
	}
	
	private final void validateAndSubmit(final AppDisplay osd, final Command command)
	{
		if (command == AppController.nextCommand || command == CommandMenu2.selectCommand) {
			
			String error = "Неверно введено поле: ";
			boolean valid = true;
			Vector items = osd.items;
			// Only text inputs are checked; a choice list writes its choice, if any. The loop stops
			// at the first bad input and focuses it, but earlier inputs have already written their values.
			for (int i = 0, size = osd.items.size(); i < size; ++i) {
				Object entry = items.elementAt(i);
				if (entry instanceof PhoneAmountField) {
					PhoneAmountField field = (PhoneAmountField) entry;
					FormField data = (FormField) field.data;
					String value = field.getText();
					if (!field.isFilled()) {
						AppDisplay.alert("Visa QIWI Wallet", AlertType.ERROR, error + data.hint);
						osd.setSelectedItem(field);
						valid = false;
						break;
					} else {
						data.value = value;
					}
				} else if (entry instanceof DateChooser && ((DateChooser) entry).getSelected() != null) {
					((FormField) ((DateChooser) entry).data).value = (String) ((DateChooser) entry).getSelectedValue();
				}
			}
			// Steps 1 and 2 wait for the server; the flow moves on only in onResponse.
			if (valid == true) {
				switch (m_step) {
					case 1: {
						OgvInfoRequest request = new OgvInfoRequest();
						request.requestInfo(m_model.findAccount().value, m_model.findByKey("post_date").value, this);
						return;
					}
					case 2: {
						OgvInfoRequest request = new OgvInfoRequest();
						request.requestInfoWithOkato(m_model.findAccount().value, m_model.findByKey("post_date").value, m_model.findByKey("okato").value, this);
						return;
					}
					default: advance(m_step); break;
				}
			}
		} 
	}

	public final boolean onResponse(FormItem view, String label, RequestSender2 localListener, int index)
	{
		// A result on step 1 means okato was not needed, so the flow goes straight to the list.
		if (m_step == 1) {
			m_altFlow = false;
		}
		items = (OgvInfoRequest)view;
		advance(m_step);
		return true;
	}

	public final boolean onConnectionError(FormItem view, String label, RequestSender2 localListener)
	{
		return AppController.defaultListener.onConnectionError(view, label, localListener);
	}

	public final boolean onRequestError(FormItem view, String label, RequestSender2 localListener) {
		return AppController.defaultListener.onRequestError(view, label, localListener);
	}

	public final boolean onServerError(FormItem view, String label, int index)
	{
		// Index 800 on step 1 sends the flow to the okato step; any other index goes to the
		// default listener.
		if (index == 800 && m_step == 1) {
			m_altFlow = true;
			advance(m_step);
			return true;
		}
		return AppController.defaultListener.onServerError(view, label, index);
	}

	public final void onEvent(FormItem2 tab, short event)
	{
		AppDisplay osd;
		Command command;
		
		// Event 3 handles menu commands and event 1 handles list item activation.
		if (event == 3) {
			if ((command = tab.getSelectedCommand()) == CommandMenu2.backCommand) {
				switch (m_step) {
					case 1: 
						// the first step closes one more screen
						AppDisplay.goBack();
						break;					
					case 3:
						// the list came straight from step 1
						if (!m_altFlow) m_step--;
						break;
				}
				// Only the counter is lowered; the previous screen comes back through goBack.
				m_step--;
				AppDisplay.goBack();
			} else if (command == CommandMenu2.selectCommand) {
				// select item
				osd = tab.getScreen();
				// The selected item's data must be a Hashtable, i.e. an entry built on step 3.
				Hashtable element = (Hashtable) osd.getCurrentItem().data;
				
				params = element;
				
				validateAndSubmit(osd, command);			
			} else {
				osd = tab.getScreen();
				switch (osd.screenId) {
					case 310:
						if (tab instanceof CommandMenu2) {
							validateAndSubmit(osd, command);
						}
						break;
				}
			}
			
		} else if (event == 1) {
			ListItem2 ltab = (ListItem2) tab;
			// Any failure here, such as a wrong data type or a short payload array, is swallowed.
			try {				
				CategoryItem item = (CategoryItem) ltab.data;
				item.apply();				 
				CategoryItem[] items = (CategoryItem[]) ltab.getScreen().selection;
				// The payload array needs at least two slots; slot 1 keeps the activated item.
				items[1] = (CategoryItem) ltab.data;
				return;
			}
			catch (Exception ex) {
				return;
			}
		}

	}
}
