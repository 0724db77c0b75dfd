package nero.mprotect;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Класс перевода
 *
 */
public class Language {

	/**
	 * One shared instance: load() swaps the bundle for every caller at once.
	 */
	private static final Language instance = new Language();
	private ResourceBundle lang;
	private final transient Map<String, MessageFormat> messageFormatCache = new HashMap<String, MessageFormat>();
	
	private final String baseName = "message";
	
	/**
	 * Получение экземпляра локализации
	 * @return локализация
	 */
	public static Language getInstance() {
		return instance;
	}
	
	/**
	 * Загрузка локализации
	 * @param code язык
	 * @return успех
	 * @throws Exception
	 */
	public boolean load(String code) throws Exception {
		try {
			// If no "message" bundle matches the tag, the base bundle is tried. If that is missing
			// too, the exception leaves load().
			lang = ResourceBundle.getBundle(baseName, Locale.forLanguageTag(code));
		}
		catch (MissingResourceException e) {
			lang = ResourceBundle.getBundle(baseName);
		}
		return true;
	}
	
	/**
	 * Получение локализованного объекта
	 * @param key ключ
	 * @return объект
	 */
	public Object getObject(String key) {
		try {
			return lang.getObject(key);
		}
		catch (MissingResourceException e) {
			// A missing key returns the key itself, so callers always get text instead of an
			// exception.
			return key;
		}
	}
	
	/**
	 * Получение локализованной строки
	 * @param key ключ
	 * @return строка
	 */
	public String getString(String key) {
		try {
            return lang.getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
	}
	
	/**
	 * Получение локализованной строки
	 * @param key ключ
	 * @param objects переменные для замены в строке
	 * @return строка
	 */
	public String getString(String key, Object... objects) {
		String format = getString(key);
		// The cache is keyed by the resolved pattern text rather than the key. Under MessageFormat
		// rules, a literal apostrophe in a translation must be written as ''.
		MessageFormat messageFormat = messageFormatCache.get(format);
		if (messageFormat == null) {
			messageFormat = new MessageFormat(format);
			messageFormatCache.put(format, messageFormat);
		}
		return messageFormat.format(objects);
	}
	
}
