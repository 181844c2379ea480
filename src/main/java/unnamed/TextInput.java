package unnamed;

/**
 * Изменение содержимого текстового поля
 */
public interface TextInput {

	/**
	 * Редактируется ли значение.
	 *
	 * @return режим редактирования
	 */
	public boolean moveLeft();

	/**
	 * Находится ли на поле фокус.
	 *
	 * @return связано ли поле с курсором редактирования
	 */
	public boolean moveRight();

	/**
	 * Является ли содержимое поля валидным.
	 *
	 * @return валидно ли содержимое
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
	 * Позиция курсора.
	 *
	 * @return позиция курсора
	 */
	public int getLength();

	public void setText(String value);

	/**
	 * Количество символов в значении.
	 *
	 * @return количество символов
	 */
	public int getCursor();

	public void clear();
}
