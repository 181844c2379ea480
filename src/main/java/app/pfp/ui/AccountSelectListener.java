package app.pfp.ui;

import unnamed.AccountSession;
import unnamed.ChoiceField;
import unnamed.EventListener;
import unnamed.CanvasItem;
import unnamed.TransferForm;

final class AccountSelectListener implements EventListener {

	private final TransferForm form;

	AccountSelectListener(TransferForm form) {
		this.form = form;
	}

    /**
     * Only action 1 is handled. The selected item's data holds the currency code, which selects that
     * currency before the form is redrawn.
     */
    public final void onEvent(CanvasItem selector, short action) {
		if (action == 1) {
			ChoiceField source = (ChoiceField) selector;
			CanvasItem item = source.getSelected();
			String code = (String) item.data;

			TransferForm.getAmountField(form).setSuffix(AccountSession.getInstance().getCurrencyNameByCode(code));
			form.refresh();
		}
	}
}
