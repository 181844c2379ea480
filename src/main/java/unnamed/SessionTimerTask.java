package unnamed;

import java.util.TimerTask;

/**
 * Opens the PIN screen when a logged-in session has been idle
 * longer than the session timeout, except while screen 25 is shown.
 *
 * @see AppController
 */
final class SessionTimerTask
	extends TimerTask {

	public final void run() {
		// Screen 25 never triggers the timeout.
		if (AppDisplay.current().screenId == 25) {
			return;
		}

		// The idle time must strictly exceed the timeout, and only a non-empty PIN is affected.
		if (AppDisplay.getIdleTime() > AppSettings.getInstance().sessionTimeoutMs &&
			!AccountSession.getInstance().pin.equals("")
		) {
			AppController.showPinScreen(AppController.pinScreen);
		}
	}

}
