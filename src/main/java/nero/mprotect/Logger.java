package nero.mprotect;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Класс для ведения лога
 *
 */
public class Logger {

	private static String timeFormat = "MM-dd-yyyy HH:mm:ss";
	/**
	 * Goes to the server's "Minecraft" logger with an [mProtect] prefix.
	 */
	private static final java.util.logging.Logger _log = java.util.logging.Logger.getLogger("Minecraft");

	/**
	 * Логгирование в файл
	 * @param message сообщение
	 */
	public static void logToFile(String message) {
		Config config = ProtectPlugin.config;
		// With file logging off, the timestamped message still goes to the console.
		if (!config.getUseLog()) {
			log("[" + now() + "] " + message);
			return;
		}
		try {
			// Opens in append mode and closes after each message, so every line reaches disk on
			// its own.
			FileWriter sw = new FileWriter("plugins/mProtect/log.txt", true);
			try {
				sw.write("[" + now() + "] " + message + "\n");
			} finally {
				sw.close();
			}
		} catch (Exception e) {
			log("Ошибка записи в лог.");
		}
	}

	/**
	 * Ответ игроку
	 * @param player игрок
	 * @param message ответ
	 */
	public static void answer(Player player, String message) {

		message = ChatColor.DARK_AQUA + "[mProtect] " + ChatColor.WHITE + message;
		player.sendMessage(message);
	}

	/**
	 * Получение строки с текущим временем
	 * @return время
	 */
	public static String now() {
		Calendar cal = Calendar.getInstance();
		// A new formatter per call, so no SimpleDateFormat state is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		return sdf.format(cal.getTime());

	}

	/**
	 * Логгирование в консоль
	 * @param message сообщение
	 */
	public static void log(String message) {
		message = "[mProtect] " + message;
		_log.info(message);

	}
}
