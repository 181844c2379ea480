/*
 * Runnable that lets a PhoneLookup run its lookup on a separate thread.
 */
package app.request;

final class LookupTask implements Runnable {

	private final PhoneLookup owner;

	LookupTask(PhoneLookup owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.lookup();
	}
}
