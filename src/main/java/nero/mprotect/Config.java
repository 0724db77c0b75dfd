/*
 * Holds the plugin's settings: each field starts with a built-in default, and load() makes sure
 * plugins/mProtect/config.yml exists, parses it, and overwrites each field with the file's value.
 * A key that is absent keeps the field's current value. The getters return whatever the last load
 * produced, or the defaults if load was never called. The two int arrays are handed out as the
 * live field arrays, so a caller that writes into one changes the configuration every other caller
 * sees.
 */
package nero.mprotect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Класс конфигурации плагина
 */
public class Config {

	/**
	 * The path is relative, so it resolves against the server's working directory.
	 */
	private final File file = new File("plugins/mProtect/config.yml");
	/**
	 * One YamlConfiguration is reused, and every load() parses the file into it again.
	 */
	private final YamlConfiguration config = new YamlConfiguration();
	
	/**
	 * Six slots, filled by load() from the protect.* keys in the order forward, backward, left,
	 * right, up, down.
	 */
	private int[] protect = { 12, 12, 12, 12, 29, 10 };
	
	/**
	 * Same six-slot order as protect, read from the change.* keys.
	 */
	private int[] change = { 2, 3, 2, 3, 0, 0 };
	
	/**
	 * Read from change.members, which sits beside the six change.* keys.
	 */
	private int memberChange = 6;
	
	/**
	 * Module switches, each read from a modules.* key; useLog decides whether Logger writes to a
	 * file or only to the console.
	 */
	private boolean useCustomSize = true;
	private boolean useChange = true;
	private boolean useOnline = true;
	private boolean useModChat = true;
	private boolean useSelection = true;
	private boolean useLog = true;
	
	private boolean useMysql  = false;
	/**
	 * Prefixes read from the prefix.* keys; the permission prefix is read from the key spelled
	 * prefix.prem.
	 */
	private String homePref = "home_";
	private String cityPref = "city_";
	private String permPref = "mprotect.";
	
	/**
	 * Connection settings, read from mysql.user, mysql.pass, mysql.database and mysql.table.
	 */
	private String mysqlUser = "root";
	private String mysqlPass = "root";
	private String mysqlDB = "jdbc:mysql://localhost:3306/minecraft";
	private String mysqlTable = "mprotect";
	private String lang = "en";
	
	/**
	 * Загрузка конфигурации
	 * @throws Exception
	 */
	public void load() throws Exception {
		// config.load needs the file to exist, so fileCheck has to run first to create it from the
		// bundled copy.
		this.fileCheck();
		this.config.load(file);
				
		// Each getter is passed the field's current value as its default. A missing key therefore
		// keeps the built-in value, and on a second load it keeps the value from the previous load
		// instead of resetting it.
		this.protect[0] = this.config.getInt("protect.forward", protect[0]);
		this.protect[1] = this.config.getInt("protect.backward", protect[1]);
		this.protect[2] = this.config.getInt("protect.left", protect[2]); 
		this.protect[3] = this.config.getInt("protect.right", protect[3]);
		this.protect[4] = this.config.getInt("protect.up", protect[4]);
		this.protect[5] = this.config.getInt("protect.down", protect[5]);
		
		this.change[0] = this.config.getInt("change.forward", change[0]); 
		this.change[1] = this.config.getInt("change.backward", change[1]);
		this.change[2] = this.config.getInt("change.left", change[2]); 
		this.change[3] = this.config.getInt("change.right", change[3]);
		this.change[4] = this.config.getInt("change.up", change[4]);
		this.change[5] = this.config.getInt("change.down", change[5]);
		
		this.memberChange = this.config.getInt("change.members", memberChange);
		
		this.useCustomSize = this.config.getBoolean("modules.customSize", useCustomSize);
		this.useChange = this.config.getBoolean("modules.change", useChange);
		this.useLog = this.config.getBoolean("modules.log", useLog);
		this.useOnline = this.config.getBoolean("modules.online", useOnline);
		this.useModChat = this.config.getBoolean("modules.modchat", useModChat);
		this.useSelection = this.config.getBoolean("modules.selection", useSelection);
		
		this.useMysql = this.config.getBoolean("mysql.enable", useMysql);
		this.mysqlUser = this.config.getString("mysql.user", mysqlUser);
		this.mysqlPass = this.config.getString("mysql.pass", mysqlPass);
		this.mysqlDB = this.config.getString("mysql.database", mysqlDB);
		this.mysqlTable = this.config.getString("mysql.table", mysqlTable);
		this.permPref = this.config.getString("prefix.prem", permPref);
		this.homePref = this.config.getString("prefix.home", homePref);
		this.cityPref = this.config.getString("prefix.city", cityPref);
		this.lang = this.config.getString("lang", lang);
	}
	
	/**
	 * Проверка на файл кофига
	 */
	protected void fileCheck() throws Exception {
		// The copy happens only when the file is absent, so an existing, edited config is never
		// overwritten.
		if (!file.exists()) {
			// Reads config.yml from the root of the plugin's jar through the class loader of
			// ProtectPlugin.
			InputStream resourceAsStream = ProtectPlugin.class.getResourceAsStream("/config.yml");
			// Creates plugins/mProtect if needed, because FileOutputStream cannot create missing
			// parent directories.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			// Copies the resource in 64 KiB chunks until read reports no more bytes.
			byte[] buff = new byte[65536]; 
			int n;
			while ((n = resourceAsStream.read(buff)) > 0) {
				fos.write(buff, 0, n);
                fos.flush();
			}
			fos.close();
			resourceAsStream.close();
			buff = null;
		}
	}

	/**
	 * Получение языка
	 * @return язык мода
	 */
	public String getLang() {
		return lang;
	}
	
	/**
	 * Получение размера защиты
	 * @return размер 
	 */
	public int[] getProtect() {
		// Returns the field array itself, not a copy.
		return protect;
	}

	/**
	 * Получение значений смены координат при защите
	 * @return значения 
	 */
	public int[] getChange() {
		return change;
	}
	
	/**
	 * Получение значения смены участников
	 * @return максимальное значение
	 */
	public int getMemberChange() {
		return memberChange;
	}
	
	/**
	 * Проверка на использование кастомного задания размера защиты
	 * @return использование 
	 */
	public boolean getUseCustomSize() {
		return useCustomSize;
	}
	
	/**
	 * Проверка на использование смены размера защиты
	 * @return использование
	 */
	public boolean getUseChange() {
		return useChange;
	}
	
	/**
	 * Проверка на использование лога
	 * @return использование
	 */
	public boolean getUseLog() {
		return useLog;
	}
	
	/**
	 * Проверка на использование разрешения на проверку онлайна
	 * @return использование
	 */
	public boolean getUseOnline() {
		return useOnline;
	}
	
	/**
	 * Проверка на использование модчата
	 * @return использование
	 */
	public boolean getUseModChat() {
		return useModChat;
	}
	
	/**
	 * Проверка на использование селекшена
	 * @return использование
	 */
	public boolean getUseSelection() {
		return useSelection;
	}
	
	/**
	 * Проверка на использование mysql
	 * @return использование
	 */
	public boolean getUseMysql() {
		return useMysql;
	}
	
	/**
	 * Получение логина для доступа к mysql
	 * @return логин
	 */
	public String getMysqlUser() {
		return mysqlUser;
	}
	
	public String getMysqlPass() {
		return mysqlPass;
	}
	
	public String getMysqlDB() {
		return mysqlDB;
	}
	
	public String getMysqlTable() {
		return mysqlTable;
	}
	
	public String getCityPref() {
		return cityPref;
	}
	
	public String getHomePref() {
		return homePref;
	}
	
	public String getPermPref() {
		return permPref;
	}
}
