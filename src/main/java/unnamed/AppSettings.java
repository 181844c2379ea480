package unnamed;

/**
 * Application settings: the running version, a newer version the server announced, the soft-key
 * order and the idle time after which the session locks.
 */
public final class AppSettings {

	private static AppSettings instance;

	/** This build's version, from the MIDlet-Version property. */
	public String version = "1.0";

	/** The latest version named by the server's last-ver element, or null. */
	public String newVersion;

	public boolean updateAvailable;

	/** false shows the first command on the right soft key. */
	public boolean swapSoftKeys;

	public long sessionTimeoutMs = 5 * 60 * 1000;

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
			String version = AppController.instance == null ? null
					: AppController.instance.getAppProperty("MIDlet-Version");
			if (version != null) {
				instance.version = version;
			}
		}
		return instance;
	}
}
