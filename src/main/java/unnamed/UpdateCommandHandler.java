/*
 * Runs the update prompt in two steps, chosen by the screen id of the item that raised the event.
 * On screen -1, if the settings hold a newer version, it shows confirmation 1003 with yes and no
 * and listens to that dialog itself. On 1003, event 3 with yes opens the download and closes the
 * app. Any other command returns to the main screen and clears the update flag.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

public final class UpdateCommandHandler implements EventListener {
  public final void onEvent(CanvasItem item, short eventType) {
    switch (item.getScreen().screenId) {
        case -1: {
            String updateVersion = AppSettings.getInstance().newVersion;
            if (updateVersion != null) {
                AppDisplay.showAlert(
                        1003,
                        "Purse Mobile",
                        AlertType.CONFIRMATION,
                        "Доступна новая версия " + updateVersion + ". Загрузить?",
                        new Command[] { AppController.yesCommand, AppController.noCommand }, this);
            }
            break;
        }
        case 1003: {
            if (eventType == 3) {
                if (item.getSelectedCommand() == AppController.yesCommand) {
                    try {
                        String downloadUrl = ServerRequest.updateUrl;
                        // Platform 4 gets a fixed download address instead of the server's update
                        // URL.
                        if (AppDisplay.platform == 4)
                            downloadUrl = "http://w.purse.example/mobile/bb/purse.jad";
                        AppController.instance.platformRequest(downloadUrl);
                        AppController.instance.notifyDestroyed();
                    } catch (Throwable ignore) {}
                    return;
                }
                // Any command other than yes on the dialog, such as no, ends here.
                AppDisplay.setCurrent(AppController.mainScreen);
                AppSettings.getInstance().updateAvailable = false;
            }
            break;
        }
        default:
            break;
    }
  }
}
