package app.pfp.ui;

import faq.CommandListener;
import faq.Form;
import faq.ProviderLoader;
import faq.StringItem;

final class AccountSelectListener implements CommandListener {

	private final PfpTransferForm form;

	AccountSelectListener(PfpTransferForm form) {
		this.form = form;
	}

    /**
     * Only action 1 is handled. The selected item's tag holds the balance id, which selects that
     * currency before the form is redrawn.
     */
    public final void onItemSelected(Form msgView, short action) {
		if (action == 1) {
			ProviderLoader source = (ProviderLoader) msgView;
			StringItem item = source.getSelectedItem();
			int i = ((Integer)item.tag).intValue();

			PfpTransferForm.getAmountField(form).setSelected(i);
			PfpTransferForm.refreshForm(form);
		}
	}
}
