/*
 * Exits the application through the shutdown manager when the user picks the yes command; any
 * other command is ignored.
 */
package unnamed;

final class ExitCommandHandler implements EventListener {
  private final AppController midlet;
  ExitCommandHandler(AppController midlet) {
    this.midlet = midlet;
  }
  public final void onEvent(CanvasItem item, short eventType) {
    if (item.getSelectedCommand() == AppController.yesCommand) {
      // ensureInstance runs first so that the static instance is set before exit is called.
      ShutdownManager.ensureInstance();
      ShutdownManager.instance.exit(midlet);
    }
  }
}
