/*
 * Runnable that passes the lookup's provider id to AccountSession.applyResult for the held
 * session, reading the id when run rather than at construction.
 */
package unnamed;

final class ResultUpdateTask
implements Runnable
{

	ResultUpdateTask(AccountSession session, PhoneLookup lookup)
	{
		this.session = session;
		this.lookup = lookup;
	}

	public final void run()
	{
		AccountSession.applyResult(session, lookup.getProviderId());
	}

	private final PhoneLookup lookup;
	private final AccountSession session;
}
