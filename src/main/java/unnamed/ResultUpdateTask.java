package unnamed;

final class ResultUpdateTask
implements Runnable
{

	ResultUpdateTask(AccountSession activitySession, PhoneLookup infoThread)
	{
		this.activitySession = activitySession;
		this.activityThread = infoThread;
	}

	public final void run()
	{
		AccountSession.applyResult(activitySession, activityThread.getProviderId());
	}

	private final PhoneLookup activityThread;
	private final AccountSession activitySession;
}
