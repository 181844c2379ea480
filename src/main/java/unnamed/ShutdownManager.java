package unnamed;

/**
 * Saves the account and ends the MIDlet.
 */
final class ShutdownManager {
	static ShutdownManager instance;

	static void ensureInstance() {
		if (instance == null)
			instance = new ShutdownManager();
	}

	final void exit(AppController midlet) {
		AccountSession.getInstance().getStore().save();
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
