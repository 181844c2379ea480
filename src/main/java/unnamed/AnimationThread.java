package unnamed;

/**
 * Kinetic scroll. Each tick of about 20 ms moves the offset by remaining/50 and steps remaining by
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
		while (AppDisplay.getRemaining(display) != 0
				&& !AppDisplay.isStopped(display)
				&& AppDisplay.isRunning(display)) {
			int delta = AppDisplay.getRemaining(display) / 50;
			// Same as offset += delta. Example: remaining 500 moves it 10.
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
			// When a step changes the sign of remaining, snapToEdge is called.
			if (AppDisplay.getRemaining(display) > 0) {
				AppDisplay.addOffset(display, step);
				if (AppDisplay.getRemaining(display) < 0) {
					AppDisplay.snapToEdge(display);
				}
			} else if (AppDisplay.getRemaining(display) < 0) {
				AppDisplay.addOffset(display, -step);
				if (AppDisplay.getRemaining(display) > 0) {
					AppDisplay.snapToEdge(display);
				}
			}
		}
		// Runs on every loop exit, including a stop request.
		AppDisplay.snapToEdge(display);
		AppDisplay.setAnimating(display, false);
	}

	AnimationThread(AppDisplay appDisplay) {
		this(appDisplay, (byte) 0);
	}
}
