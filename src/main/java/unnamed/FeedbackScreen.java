/*
 * Builds the feedback form once in the constructor, so show redisplays the same screen and any
 * typed text stays between visits. The type choice carries indexes 0 to 2 with the first
 * preselected, and the phone field is prefilled from the session. The send command, as both a
 * button and a menu command, hands the three texts and the type index to a new FeedbackSender. The
 * reply goes to the application-wide listener rather than to this screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The feedback form: phone, e-mail, the message and its type, sent by FeedbackSender.
 */
public final class FeedbackScreen implements EventListener {
    private static final String[] types = { "Вопрос", "Ошибка", "Предложение" };
    private final Command sendCommand = new Command("Отправить", Command.OK, 1);

    private final AppDisplay screen = new AppDisplay(530, "Обратная связь");
    private final PhoneAmountField phoneField = PhoneAmountField.createPhoneField();
    private final MultiTapField emailField = new MultiTapField();
    private final MultiTapField messageField = new MultiTapField();
    private final ChoiceField typeField;

    public FeedbackScreen() {
        Vector items = new Vector(types.length);
        for (int i = 0; i < types.length; i++) {
            TextItem item = TextItem.create(types[i], (Image) null);
            item.data = new Integer(i);
            items.addElement(item);
        }
        // Preselecting the first type means getSelectedValue is never null when the send command
        // casts it.
        typeField = new ChoiceField("Тип сообщения", items, (CanvasItem) items.elementAt(0));
        // The session's phone prefills the field, and the user can still edit it.
        phoneField.distributeText(AccountSession.getInstance().getPhone());
        screen.addItem(TextItem.createLabel("Номер телефона"));
        screen.addItem(phoneField);
        screen.addItem(TextItem.createLabel("E-mail"));
        screen.addItem(emailField);
        screen.addItem(TextItem.createLabel("Тип сообщения"));
        screen.addItem(typeField);
        screen.addItem(TextItem.createLabel("Сообщение"));
        screen.addItem(messageField);
        screen.addItem(TextItem.createButton(sendCommand));
        screen.menu.addCommand(SoftKeyMenu.backCommand);
        screen.menu.addCommand(sendCommand);
        screen.menu.setListener(this);
    }

    public final void show() {
        AppDisplay.show(screen);
    }

    public final void onEvent(CanvasItem item, short event) {
        // Only command events (3) are acted on.
        if (event != 3) {
            return;
        }
        if (item.getSelectedCommand() == SoftKeyMenu.backCommand) {
            AppDisplay.goBack();
        } else if (item.getSelectedCommand() == sendCommand) {
            // The form stays open after sending; the reply goes to AppController.requestListener.
            new FeedbackSender().send(phoneField.getText(), emailField.getText(), messageField.getText(),
                    ((Integer) typeField.getSelectedValue()).intValue(), AppController.requestListener);
        }
    }
}
