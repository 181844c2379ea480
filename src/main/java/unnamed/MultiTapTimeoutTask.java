/*
 * When the multi-tap pause expires, ends the pending key cycle, advances the cursor, stops the
 * timer and repaints.
 */
package unnamed;

import java.util.TimerTask;

final class MultiTapTimeoutTask extends TimerTask
{

	MultiTapTimeoutTask(MultiTapField field)
	{
		this.field = field;
	}

	public final void run()
	{
		field.resetMultiTap();
		field.getBuffer().moveRight();
		field.cancelTimer();
		field.requestRepaint();
	}

	private final MultiTapField field;
}
