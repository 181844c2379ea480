/*
 * Builds and shows a menu screen that lists the children of one provider node. It runs as a
 * Runnable. Each enabled child becomes a text item whose data is the Provider, shown with a group
 * icon or a provider icon. The registry root is titled Провайдеры and also gets a search field.
 * Commands and the listener are attached to the screen's menu before the items are added.
 */
package unnamed;

import java.util.Vector;

final class ProviderMenuBuilder implements Runnable {

    private final Provider provider;
    private final AppController appController;

    ProviderMenuBuilder(AppController appController, Provider provider) {
        this.appController = appController;
        this.provider = provider;
    }

    public final void run() {
        AppDisplay display = new AppDisplay(40,
                provider == ProviderRegistry.registry ? "Провайдеры" : provider.name);
        display.menu.addCommand(SoftKeyMenu.backCommand);
        display.menu.setDefaultCommand(SoftKeyMenu.itemCommand);
        display.menu.addCommand(AppController.menuCommand);
        display.menu.setListener(appController);

        Vector items = new ProviderRegistry().findChildren(provider);
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Provider child = (Provider) items.elementAt(i);
            // Disabled children are skipped, so item positions on screen can differ from their
            // positions in findChildren's vector.
            if (!child.disabled) {
                TextItem item = TextItem.create(child.name,
                        child.isGroup ? AppController.groupIcon : AppController.providerIcon);
                item.data = child;
                display.addItem(item);
            }
        }

        // The root gets the search field; its results are inserted below it.
        if (provider == ProviderRegistry.registry) {
            MultiTapField search = new MultiTapField();
            display.addItem(search);
            search.setSearchSource(ProviderRegistry.createSearchScreen());
        }

        // The shown provider is stored on the screen before the screen is displayed.
        display.selection = provider;
        AppDisplay.show(display);
    }
}
