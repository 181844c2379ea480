package unnamed;

/**
 * Изменение содержимого текстового поля
 */
public interface TextInput {

	/**
	 * Перемещает курсор влево, если это возможно.
	 *
	 * @return true, если курсор сдвинулся
	 */
	public boolean moveLeft();

	/**
	 * Перемещает курсор вправо, если это возможно.
	 *
	 * @return true, если курсор сдвинулся
	 */
	public boolean moveRight();

	/**
	 * Удаляет символ перед курсором.
	 *
	 * @return true, если символ удален
	 */
	public boolean backspace();

	/**
	 * Вставляет символ в поле.
	 *
	 * @param ch символ для вставки
	 * @return true, если символ вставлен
	 */
	public boolean insert(char ch, boolean insertMode);

	/**
	 * Содержимое поля ввода в виде массива символов.
	 *
	 * @return массив символов значения
	 */
	public char[] getChars();

	/**
	 * Значение текстового поля ввода.
	 *
	 * @return значение поля
	 */
	public String getText();

	/**
	 * Количество символов в значении.
	 *
	 * @return количество символов
	 */
	public int getLength();

	public void setText(String value);

	/**
	 * Позиция курсора.
	 *
	 * @return позиция курсора
	 */
	public int getCursor();

	public void clear();
}
