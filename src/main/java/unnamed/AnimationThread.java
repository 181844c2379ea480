package unnamed;

/**
 * Kinetic scroll. Each tick of about 20 ms moves the offset by velocity/50 and steps velocity by
 * 20.
 */
final class AnimationThread extends Thread {
	private final AppDisplay display;

	private AnimationThread(AppDisplay display, byte marker) {
		super();
		this.display = display;
	}

	public final void run() {
		super.run();
		final AppDisplay display = this.display;
		AppDisplay.setAnimating(display, true);
		final int step = 20;
		while (AppDisplay.getVelocity(display) != 0
				&& !AppDisplay.isStopped(display)
				&& AppDisplay.isOnScreen(display)) {
			int delta = AppDisplay.getVelocity(display) / 50;
			// Same as offset += delta. Example: velocity 500 moves it 10.
			display.offset -= -delta;
			try {
				Thread.sleep(20);
			} catch (final java.lang.InterruptedException ex) {
			}
			// switch to animator that bounces back
			final int max = display.contentHeight
					- display.viewHeight;
			boolean done;
			if (display.offset > max) {
				new ScrollAnimator(display, false).start();
				done = true;
			} else if (display.offset < 0) {
				new ScrollAnimator(display, true).start();
				done = true;
			} else {
				done = false;
			}
			if (done) {
				break;
			}
			display.repaint();
			// When a step changes the sign of velocity, clearVelocity is called.
			if (AppDisplay.getVelocity(display) > 0) {
				AppDisplay.reduceVelocity(display, step);
				if (AppDisplay.getVelocity(display) < 0) {
					AppDisplay.clearVelocity(display);
				}
			} else if (AppDisplay.getVelocity(display) < 0) {
				AppDisplay.reduceVelocity(display, -step);
				if (AppDisplay.getVelocity(display) > 0) {
					AppDisplay.clearVelocity(display);
				}
			}
		}
		// Runs on every loop exit, including a stop request.
		AppDisplay.clearVelocity(display);
		AppDisplay.setAnimating(display, false);
	}

	AnimationThread(AppDisplay appDisplay) {
		this(appDisplay, (byte) 0);
	}
}
