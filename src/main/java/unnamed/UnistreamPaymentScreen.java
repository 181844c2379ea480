/*
 * Shows a screen where the user picks the country that will receive a transfer. For the one form
 * field whose name matches the country key, prepareField turns the provider's country list into a
 * choice list. It preselects the entry whose value equals the field's stored value, or else the
 * first entry. onEvent writes the chosen country's value back into that same payment field, then
 * passes the event to the base screen; every other field keeps the base handling.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Экран выбора страны получения перевода.
 */
public final class UnistreamPaymentScreen extends BaseScreen {
	/** Список стран. */
	private ChoiceField countryList;
	/** Пустой элемент, добавляемый на экран после списка. */
	private final TextItem hint = TextItem.create(
		"");

	protected final void updateInfo() {
        view.addItem(TextItem.create("Адрес получения перевода можно узнать в справочной службе ЮНИСТРИМ. Тел.: (495) 744-55-55 или 8 (800) 333-22-44"));
		super.updateInfo();
	}

	/**
	 * Overrides the base hook with an empty body, so entering this screen runs no onEnter logic
	 * from the base screen.
	 */
	protected final void onEnter() {
	}
	
	protected final void prepareField(FormField field) {
		if ("".equals(field.name)) {
            UnistreamProvider provider = (UnistreamProvider)(payment.getProvider());
            Vector items = new Vector(provider.getCountries().size());
            CanvasItem selected = null;
            for (int j = 0; j < provider.getCountries().size(); j++) {
                KeyValue country = (KeyValue)(provider.getCountries().elementAt(j));
                TextItem listItem = TextItem.create(country.getKey(), (Image)null);
                // The whole KeyValue is kept on the row, so onEvent can read the country's value
                // while the list shows only its key.
                listItem.data = country;
                items.addElement(listItem);
                // If several countries share the stored value, the last one wins; a null field
                // value matches none.
                if (field.value != null && ((field.value).equals(country.getValue()))) {
                    selected = listItem;
                }
            }

            view.addItem(TextItem.createLabel(""));
            countryList = new ChoiceField("", items);
            countryList.addListener(this);
            view.addItem(countryList);  // на экран помещается ранее созданный лист
            view.addItem(hint);

            // With no match the first country is preselected, so the provider must supply at least
            // one country or elementAt(0) throws.
            if (selected == null) {
                selected = (CanvasItem)items.elementAt(0);
            }
            this.countryList.setSelected(selected);
        } else {
            super.prepareField(field);
        }
    }

    public final void onEvent(CanvasItem item, short eventCode) {
		// Only event 1 from this list is stored; the field is found by the same key that
		// prepareField matched, and the base screen still sees every event.
		if (eventCode == 1 && item == countryList) {
			// сохраняем значение выбранной страны в поле формы
			payment.getFields().findByKey("").value = ((KeyValue)(countryList.getSelected().data)).getValue();
		}
		super.onEvent(item, eventCode);
	}
	
	public final void goBack() {
		AppDisplay.goBack();
	}
}
