/*
 * Logs in once the typed PIN equals the stored one: without an access token it requests one first,
 * otherwise it continues the login directly.
 */
package unnamed;

final class PinEntryListener
implements EventListener
{

	PinEntryListener(AppController controller, MultiTapField pinField)
	{
		this.controller = controller;
		this.pinField = pinField;
	}

	public final void onEvent(CanvasItem item, short eventType)
	{
		if(item == pinField && eventType == 0 && pinField.getText().equals(AccountSession.getInstance().pin))
		{
			AppDisplay.beginRequest();
			// An empty token counts as missing, the same as null.
			if(AccountSession.getInstance().accessToken == null || "".equals(AccountSession.getInstance().accessToken))
				AccountSession.getInstance().requestAccessToken(controller);
			else
				controller.continueLogin(null, null);
		}
	}

	private final MultiTapField pinField;
	private final AppController controller;
}
