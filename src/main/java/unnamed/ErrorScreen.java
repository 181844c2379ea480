package unnamed;

/**
 * Экран ошибки.
 */
public final class ErrorScreen extends BaseScreen {
    /**
     * Код ошибки, которую надо отобразить.
     */
    private int errorCode;

    /**
     * Создает экран с заданным кодом ошибки.
     * @param id идентификатор ошибки
     */
    public ErrorScreen(int id) {
        this.errorCode = id;
    }

    /**
     * Создает экран с кодом ошибки 0.
     */
    public ErrorScreen() {
        // Code 0 takes the base error handling, since it is not 20082.
        this(0);
    }

    /**
     * {@inheritDoc}
     */
    protected final void onReset() {
        super.onReset();
    }

    /**
     * Ничего не делает.
     */
    protected final void onShow() {}

    /**
     * Ничего не делает.
     */
    protected final void onValidate(FormField field) {}

    /**
     * Для кода 20082 показывает сообщение, иначе обрабатывает ошибку как базовый экран.
     */
    protected final void onError() {
        // Only code 20082 shows the message for AppController.messageId, read when onError runs;
        // every other code goes to the base screen.
        if (errorCode == 20082) {
            view.addItem(TextItem.createMessage(AppController.messageId));
        } else {
            super.onError();
        }
    }
}
