package unnamed;

/**
 * Буфер для текстовых полей.
 *
 */
public class TextBuffer implements TextInput {
	/**
     * Буфер для хранения символов.
     */
    protected char[] buffer;
    
    /**
     * "Размер" данных. Не путать с размером буфера.
     */
    protected int length = 0;
    
    /**
     * Местоположение курсора.
     */
    protected int cursor = 0;
    

	/**
     * Создает буфер символов заданного размера.
     * @param size размер буфера (максимальная длина текстового поля).
     */
    public TextBuffer(int size) {
    	// A negative size leaves buffer null.
    	if (size >= 0)
    		buffer = new char[size];
    }
	
    /**
     * Устанавливает размер буфера.
     * @param size новый размер
     */
    public final void setCapacity(int size) {
        // Zero or negative sizes are ignored; old characters are not copied, so the text is emptied.
        if (size > 0) {
            buffer = new char[size];
            length = cursor = 0;
        }
    }

    /**
     * Возвращает размер буфера.
     * @return размер буфера (в символах)
     */
    public final int capacity() {
        return buffer.length;
    }
    
    /**
     * Перемещает курсор влево, если это возможно.
     * @return true, если курсор сдвинулся
     */
    public boolean moveLeft() {
		if (cursor <= 0) return false;
		// По идее он не может быть > length
		cursor--;
		return true;
    }
    
    /**
     * Перемещает курсор вправо, если это возможно.
     * @return true, если курсор сдвинулся
     */
	public boolean moveRight() {
		if (cursor < length && cursor < buffer.length) {
			cursor++;
			return true;
		}
		return false;
	}
    
    /**
     * Удаляет символ перед курсором.
     * @return true, если символ удален
     */
    public boolean backspace() {
    	// Moves left first, then deletes the character now under the cursor. If the delete fails,
    	// the cursor stays moved.
    	if (!moveLeft()) return false;
    	if (!deleteChar()) return false;
    	return true;
    }
     
    /**
     * Удаляет символ в месте, где сейчас находится курсор.
     * @return true, если все прошло ОК
     */
    public boolean deleteChar() {
        if (cursor < 0) return false;
        if (cursor >= length) return false;
    	length--;
    	// Example: "abcd", cursor 1: length becomes 3, two characters "cd" move to index 1, giving
    	// "acd", then the freed slot is zeroed.
    	if (cursor != length) System.arraycopy(buffer, cursor+1, buffer, cursor, length-cursor);
    	buffer[length] = 0;
    	return true;
    }
    
    /**
     * Вставляет заданный символ в позицию курсора.
     * @param c символ для добавления в строку
     * @param insertMode режим вставки/замены
     * @return true, если все прошло ОК.
     */
    public boolean insert(char c, boolean insertMode) {
        if (buffer.length == 0) return false;
        if (length >= buffer.length && insertMode)
            insertMode = false;
        // A cursor past the text snaps to its end, so the text never has gaps.
        if (cursor >= length) cursor = length;
        // возвращаем курсор в пределы буфера
        for (; cursor >= buffer.length; moveLeft());
        for (; cursor < 0; moveRight());
	// вставляем в середину со сдвигом хвоста
        if (insertMode && cursor != length) {
            // Room exists because insert mode survives only while length < capacity. Example:
            // "acd", capacity 5, cursor 1, 'b' shifts "cd" to index 2, giving "abcd".
            if (cursor != length) System.arraycopy(buffer, cursor, buffer, cursor+1, length-cursor);
            buffer[cursor] = c;
            length++;
        } else {
            buffer[cursor] = c;
            // Overwriting at the text end appends, so length grows by one.
            if (cursor == length) ++length;
        }
        return true;
    }

    /**
     * Возвращает длину введенного текста.
     * @return длина текста
     */
    public final int getLength() {
        return length;
    }

    /**
     * {@inheritDoc}
     * @param text начальное значение
     */
    public void setText(String text) {
        int len = text == null ? 0 : text.length();
        // Text longer than the capacity is cut. Example: capacity 4, "hello" keeps "hell"; unused
        // slots are zeroed.
        for (int i = 0; i < buffer.length; ++i) buffer[i] = i < len ? text.charAt(i) : 0;
        length = len > buffer.length ? buffer.length : len;
        cursor = length;
    }
    
    /**
     * Возвращает введенный текст.
     * @return значение поля
     */
    public final String getText() {
    	return new String(buffer, 0, length);
    }
    
    /**
     * Возвращет "сырой" массив текста.
     * @return внутренний массив символов
     */
    public final char[] getChars() {
        // Returns the live array, so writing to it changes the text.
        return buffer;
    }

    /**
     * Возвращает позицию курсора.
     * @return позиция курсора
     */
    public int getCursor() {
        return cursor;
    }
    
    /**
     * Перемещает курсор в заданную позицию.
     * @param position на которой поставить
     * @return false, если position отрицательна или больше capacity this
     */
    public boolean setCursor(int position) {
    	// Accepts positions up to capacity, even past the text end.
    	if (position >= 0 && position <= buffer.length) {
	    	cursor = position;
	    	return true;
    	}
    	return false;
    }
    
    /**
     * Чистит данные. После вызова этого метода будет само собой невозможно использовать объект.
     */
    public final void clear() {
    	// After this, any method that touches buffer throws NullPointerException.
    	buffer = null;
    }
}
