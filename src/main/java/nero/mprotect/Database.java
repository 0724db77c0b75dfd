package nero.mprotect;

/**
 * Storage for User records, keyed by player name.
 */
public abstract class Database {

	
	/**
	 * Инициализация
	 * @return успех
	 */
	public abstract boolean instalize();
	
	/**
	 * Получение пользователя
	 * @param name имя
	 * @return игрок
	 */
	public abstract User get(String name);
	
	/**
	 * Внесение или обновление пользователя
	 * @param user игрок
	 * @return успех
	 */
	public abstract boolean set(User user);
}
