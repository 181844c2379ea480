package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{

	RefreshTask(MultiTapField field)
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
