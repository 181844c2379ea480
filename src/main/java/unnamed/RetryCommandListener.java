package unnamed;

final class RetryCommandListener
implements EventListener
{

	RetryCommandListener(AppController parentScreen, MultiTapField loginField)
	{
		this.parentScreen = parentScreen;
		this.screen = loginField;
	}

	public final void onEvent(FormItem2 item, short eventType)
	{
		if(item == screen && eventType == 0 && screen.getText().equals(AccountSession.getInstance().pin))
		{
			AppDisplay.beginRequest();
			if(AccountSession.getInstance().accessToken == null || "".equals(AccountSession.getInstance().accessToken))
				AccountSession.getInstance().requestAccessToken(parentScreen);
			else
				parentScreen.continueLogin(null, null);
		}
	}

	private final MultiTapField screen;
	private final AppController parentScreen;
}
