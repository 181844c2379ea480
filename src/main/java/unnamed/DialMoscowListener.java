/*
 * On a yes command, asks the platform to dial a fixed phone number and then ends the application.
 * A failed request is only printed, and the application still ends.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class DialMoscowListener
implements EventListener
{

	DialMoscowListener()
	{
	}

	public final void onEvent(CanvasItem item, short eventType)
	{
		if(item.getSelectedCommand() == AppController.yesCommand)
		{
			try
			{
				AppController.instance.platformRequest("tel:+74950000001");
			}
			catch(ConnectionNotFoundException e)
			{
				e.printStackTrace();
			}
			AppController.instance.notifyDestroyed();
		}
	}
}
